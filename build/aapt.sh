#!/bin/bash
# Unpacks the AARs (classes into target/classes, test ones into target/test-classes) and compiles
# src/main/res with Debian's aapt into target/resources.ap_, generating res.R and the libraries' R classes.
set -e
T=target; A=$T/aars; W=$T/aar-res; GEN=$T/generated-sources/r; stamp=$T/aapt.stamp
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $A -newer $stamp | head -1)" ]; then exit 0; fi
rm -rf $W $GEN; mkdir -p $W $GEN $T/classes $T/test-classes
S=(); P=()
for aar in $A/*.aar $A/test/*.aar; do
  d=$W/$(basename $aar .aar); mkdir -p $d; unzip -qo $aar -d $d
  out=$T/classes; case $aar in $A/test/*) out=$T/test-classes;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out -x 'META-INF/*' 2>/dev/null || true
  [ $out = $T/classes ] || continue
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # aapt 1 fixes: <id name> items, no format on android: attrs, @id/ references in layouts
    find $d/res -path '*/values*/*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
    find $d/res -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    S+=(-S $d/res)
  fi
  [ -s $d/R.txt ] && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
echo "aapt: compiling src/main/res with ${#S[@]} library res dirs into $T/resources.ap_"
aapt package -f -m --auto-add-overlay -J $GEN --custom-package res --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
touch $stamp
