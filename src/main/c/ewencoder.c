/* H.264 encoder behind X264CodecHelper, using libx264.
 * Threads: the feeding thread calls WriteArgbSimple, EncodeThread runs EncodeLoop, OutputThread polls
 * GetEncFrame, and stop() calls CloseH264Encoder. All state is guarded by mu; encoding itself runs
 * unlocked, and CloseH264Encoder waits for EncodeLoop to leave before freeing the encoder. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <x264.h>

#define NOUT 4   /* encoded frames waiting for GetEncFrame */

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static x264_t *enc;
static x264_picture_t pics[2];   /* pics[pin] takes the next input, the other one is being encoded */
static int pin, pending, run, looping, W, H;
static int64_t pts;
static struct { uint8_t *p; int len, cap; } outq[NOUT];
static int oh, on;   /* queue head and length */
static jobject outref;
static uint8_t *outbuf;
static jlong outcap;

/* Stops the loop and frees the encoder; mu held. */
static void shut(void)
{
    run = 0;
    pthread_cond_broadcast(&cv);
    while (looping) pthread_cond_wait(&cv, &mu);
    if (enc) {
        x264_encoder_close(enc);
        x264_picture_clean(&pics[0]);
        x264_picture_clean(&pics[1]);
        enc = NULL;
    }
    for (int i = 0; i < NOUT; i++) free(outq[i].p);
    memset(outq, 0, sizeof outq);
    oh = on = pending = 0;
}

JNIEXPORT void JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_SetOutputBuffer(JNIEnv *env, jobject thiz,
        jobject buf, jint len)
{
    pthread_mutex_lock(&mu);
    if (outref) (*env)->DeleteGlobalRef(env, outref);
    outref = buf ? (*env)->NewGlobalRef(env, buf) : NULL;   /* keeps the memory alive while we hold it */
    outbuf = outref ? (*env)->GetDirectBufferAddress(env, outref) : NULL;
    outcap = outbuf ? (*env)->GetDirectBufferCapacity(env, outref) : 0;
    if (len < outcap) outcap = len;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_OpenH264Encoder(JNIEnv *env, jobject thiz,
        jint width, jint height, jint bitrate, jint fps)
{
    x264_param_t p;
    int ret = -1;
    pthread_mutex_lock(&mu);
    shut();
    W = width & ~1;
    H = height & ~1;
    if (W < 2 || H < 2 || x264_param_default_preset(&p, "ultrafast", "zerolatency") < 0) goto out;
    p.i_width = W;
    p.i_height = H;
    p.i_csp = X264_CSP_I420;
    p.i_fps_num = fps > 0 ? fps : 30;
    p.i_fps_den = 1;
    p.i_keyint_max = p.i_fps_num * 2;
    p.b_vfr_input = 0;
    p.b_repeat_headers = 1;   /* SPS/PPS before every IDR */
    p.b_annexb = 1;
    p.i_log_level = X264_LOG_ERROR;
    if (bitrate > 0) {   /* bits per second */
        p.rc.i_rc_method = X264_RC_ABR;
        p.rc.i_bitrate = p.rc.i_vbv_max_bitrate = p.rc.i_vbv_buffer_size = bitrate / 1000 > 0 ? bitrate / 1000 : 1;
    }
    if (x264_param_apply_profile(&p, "baseline") < 0) goto out;
    if (x264_picture_alloc(&pics[0], X264_CSP_I420, W, H) < 0) goto out;
    if (x264_picture_alloc(&pics[1], X264_CSP_I420, W, H) < 0) {
        x264_picture_clean(&pics[0]);
        goto out;
    }
    for (int i = 0; i < 2; i++) {   /* black until the first frame */
        memset(pics[i].img.plane[0], 16, (size_t)pics[i].img.i_stride[0] * H);
        memset(pics[i].img.plane[1], 128, (size_t)pics[i].img.i_stride[1] * (H / 2));
        memset(pics[i].img.plane[2], 128, (size_t)pics[i].img.i_stride[2] * (H / 2));
    }
    if (!(enc = x264_encoder_open(&p))) {
        x264_picture_clean(&pics[0]);
        x264_picture_clean(&pics[1]);
        goto out;
    }
    pin = 0;
    pts = 0;
    run = 1;
    ret = 0;
out:
    pthread_mutex_unlock(&mu);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_CloseH264Encoder(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&mu);
    shut();
    pthread_mutex_unlock(&mu);
    return 0;
}

/* BT.601 limited range; chroma is the average of each 2x2 block. */
static void rgba_to_i420(const uint8_t *src, int stride, int w, int h, x264_picture_t *pic)
{
    uint8_t *Y = pic->img.plane[0], *U = pic->img.plane[1], *V = pic->img.plane[2];
    int ys = pic->img.i_stride[0], us = pic->img.i_stride[1], vs = pic->img.i_stride[2];
    for (int y = 0; y < h; y += 2) {
        int y1 = y + 1 < h ? y + 1 : y;
        for (int x = 0; x < w; x += 2) {
            int x1 = x + 1 < w ? x + 1 : x, r = 0, g = 0, b = 0;
            int px[4][2] = { { x, y }, { x1, y }, { x, y1 }, { x1, y1 } };
            for (int i = 0; i < 4; i++) {
                const uint8_t *s = src + (size_t)px[i][1] * stride + 4 * px[i][0];
                Y[px[i][1] * ys + px[i][0]] = (uint8_t)(((66 * s[0] + 129 * s[1] + 25 * s[2] + 128) >> 8) + 16);
                r += s[0]; g += s[1]; b += s[2];
            }
            U[y / 2 * us + x / 2] = (uint8_t)((-38 * r - 74 * g + 112 * b + (128 << 10) + 512) >> 10);
            V[y / 2 * vs + x / 2] = (uint8_t)((112 * r - 94 * g - 18 * b + (128 << 10) + 512) >> 10);
        }
    }
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_WriteArgbSimple(JNIEnv *env, jobject thiz,
        jbyteArray data, jint stride, jint width, jint height)
{
    if (!data || width <= 0 || height <= 0 || stride < width * 4) return -1;
    jsize n = (*env)->GetArrayLength(env, data);
    int ret = -1;
    pthread_mutex_lock(&mu);
    int w = width < W ? width : W, h = height < H ? height : H;
    if (enc && run && (jlong)stride * (h - 1) + 4L * w <= n) {
        /* Nobody holding mu calls into the JVM, so the critical section cannot block it. */
        uint8_t *src = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
        if (src) {
            rgba_to_i420(src, stride, w, h, &pics[pin]);
            (*env)->ReleasePrimitiveArrayCritical(env, data, src, JNI_ABORT);
            pending = 1;   /* replaces a picture the loop has not taken yet */
            pthread_cond_broadcast(&cv);
            ret = 0;
        }
    }
    pthread_mutex_unlock(&mu);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_EncodeLoop(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&mu);
    if (!enc || !run || looping) {
        pthread_mutex_unlock(&mu);
        return -1;
    }
    looping = 1;
    while (run) {
        if (!pending) {
            pthread_cond_wait(&cv, &mu);
            continue;
        }
        x264_picture_t *pic = &pics[pin], out;
        x264_nal_t *nal;
        int nnal;
        pin ^= 1;
        pending = 0;
        pic->i_pts = pts++;
        pthread_mutex_unlock(&mu);
        int size = x264_encoder_encode(enc, &nal, &nnal, pic, &out);
        pthread_mutex_lock(&mu);
        while (size > 0 && run && on == NOUT) pthread_cond_wait(&cv, &mu);
        if (size > 0 && run) {   /* the NAL payloads of one picture are contiguous */
            int t = (oh + on) % NOUT;
            if (outq[t].cap < size) {
                uint8_t *p = realloc(outq[t].p, size);
                if (!p) continue;
                outq[t].p = p;
                outq[t].cap = size;
            }
            memcpy(outq[t].p, nal[0].p_payload, size);
            outq[t].len = size;
            on++;
        }
    }
    looping = 0;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_GetEncFrame(JNIEnv *env, jobject thiz)
{
    int len = 0;
    pthread_mutex_lock(&mu);
    if (on && outbuf) {
        if (outq[oh].len <= outcap) {   /* a frame too big for the buffer is dropped */
            len = outq[oh].len;
            memcpy(outbuf, outq[oh].p, len);
        }
        oh = (oh + 1) % NOUT;
        on--;
        pthread_cond_broadcast(&cv);
    }
    pthread_mutex_unlock(&mu);
    return len;
}
