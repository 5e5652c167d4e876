/* FEC packer: splits frames into units (see fec.h) and hands each to FecPacker.onFecPackerDataUnit. */
#include <jni.h>
#include <string.h>
#include "fec.h"

static jclass g_cls;
static jmethodID g_cb;
static uint8_t *g_out;          /* direct buffer the units are written to */
static jlong g_outcap;
static int g_k, g_m, g_unit, g_fno, g_ready;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/brinetix/fec/FecPacker");
    if (!c) return JNI_ERR;
    g_cls = (*env)->NewGlobalRef(env, c);
    g_cb = (*env)->GetStaticMethodID(env, g_cls, "onFecPackerDataUnit", "(I)V");
    return g_cb ? JNI_VERSION_1_6 : JNI_ERR;
}

JNIEXPORT jstring JNICALL Java_com_brinetix_fec_FecPacker_getNativeVersion(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "fpacker 1.0");
}

JNIEXPORT void JNICALL Java_com_brinetix_fec_FecPacker_nativeSetPackerDataUnitBuffer(JNIEnv *env, jobject thiz,
        jobject buf, jint size)
{
    g_out = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    g_outcap = g_out ? (*env)->GetDirectBufferCapacity(env, buf) : 0;
    if (size < g_outcap) g_outcap = size;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecPacker_nativeFecPackerInit(JNIEnv *env, jobject thiz,
        jint total, jint valid, jint mtu)
{
    g_k = valid < 1 ? 1 : valid > 255 ? 255 : valid;
    g_m = total - g_k < 0 ? 0 : total - g_k > 15 ? 15 : total - g_k;
    g_unit = mtu > FEC_HDR + 16 && mtu < FEC_MTU ? mtu : FEC_MTU;
    g_ready = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecPacker_nativeFecPackerUninit(JNIEnv *env, jobject thiz)
{
    g_ready = 0;
    g_out = NULL;
    return 0;
}

/* Writes header + payload to the direct buffer and calls Java; returns 0 if Java threw. */
static int emit(JNIEnv *env, const fec_hdr *h, const uint8_t *p, int n)
{
    fec_write_hdr(g_out, h);
    memcpy(g_out + FEC_HDR, p, n);
    (*env)->CallStaticVoidMethod(env, g_cls, g_cb, FEC_HDR + n);
    return !(*env)->ExceptionCheck(env);
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecPacker_nativeFecPackerWriteFrame(JNIEnv *env, jobject thiz,
        jint flag, jbyteArray data, jint size)
{
    int P = g_unit - FEC_HDR;
    if (!g_ready || !g_out || g_outcap < g_unit || !data || size <= 0
            || size > (*env)->GetArrayLength(env, data) || (size + P - 1) / P > FEC_MAXUNITS)
        return -1;
    uint8_t *src = (uint8_t *)(*env)->GetByteArrayElements(env, data, NULL);
    if (!src) return -1;
    int count = (size + P - 1) / P, sent = 0, ok = 1;
    fec_hdr h = { flag ? FEC_KEY : 0, g_fno, count, 0, g_k, 0, 0, 0 };
    g_fno = (g_fno + 1) & 0xFFFF;
    for (int g = 0; ok && g * g_k < count; g++) {
        int first = g * g_k, n = count - first < g_k ? count - first : g_k;
        for (int i = first; ok && i < first + n; i++) {
            h.idx = i;
            h.len = i == count - 1 ? size - i * P : P;
            ok = emit(env, &h, src + i * P, h.len);
            sent++;
        }
        int stride = g_m < n ? g_m : n;
        for (int j = 0; ok && j < g_m; j++) {
            uint8_t acc[FEC_MAXP];
            int s = j % stride, plen = 0, xl = 0;
            memset(acc, 0, sizeof acc);
            for (int i = first + s; i < first + n; i += stride) {
                int len = i == count - 1 ? size - i * P : P;
                for (int b = 0; b < len; b++) acc[b] ^= src[i * P + b];
                if (len > plen) plen = len;
                xl ^= len;
            }
            fec_hdr ph = { h.flags | FEC_PARITY, h.fno, count, g, g_k, s, stride, xl };
            ok = emit(env, &ph, acc, plen);
            sent++;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *)src, JNI_ABORT);
    return ok ? sent : -1;
}
