/*
 * Stand-in for the camera QR scanner library's scan screen: instead of the camera it reads the QR
 * image file named by the system property "qr.image" (default: qr.png in the app's files folder),
 * decodes it with ZXing and returns result_type 1 and result_data, or result_type 2 when it finds no code.
 */
package com.xuexiang.xqrcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File image = new File(System.getProperty("qr.image", new File(getFilesDir(), "qr.png").getPath()));
        Intent result = new Intent();
        try {
            BufferedImage picture = ImageIO.read(image);
            int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
            RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            result.putExtra("result_type", 1);
            result.putExtra("result_data", text);
        } catch (Exception e) {
            result.putExtra("result_type", 2);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
