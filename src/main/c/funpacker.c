/* FEC unpacker: rebuilds frames from units (see fec.h) and hands each to FecUnpacker.onFecUnpackerFrame.
 * Called from one thread (the receive loop). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "fec.h"

#define NSLOT 4

typedef struct {
    int used, fno, count, k, got, cap;
    uint8_t *buf;   /* count data entries, then groups*k parity entries (group*k + subset), FEC_MAXP bytes each */
    int *len;       /* payload length per entry, -1 while missing */
    int *aux;       /* parity entries: XOR of covered lengths | stride << 16 */
} slot;

static slot g_slots[NSLOT];
static jclass g_cls;
static jmethodID g_cb;
static uint8_t *g_out;
static jlong g_outcap;
static int g_ready, g_last = -1;   /* last frame number handed out */

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/brinetix/fec/FecUnpacker");
    if (!c) return JNI_ERR;
    g_cls = (*env)->NewGlobalRef(env, c);
    g_cb = (*env)->GetStaticMethodID(env, g_cls, "onFecUnpackerFrame", "(I)V");
    return g_cb ? JNI_VERSION_1_6 : JNI_ERR;
}

JNIEXPORT jstring JNICALL Java_com_brinetix_fec_FecUnpacker_getNativeVersion(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "funpacker 1.0");
}

JNIEXPORT void JNICALL Java_com_brinetix_fec_FecUnpacker_nativeSetUnpackerFrameDirectBuffer(JNIEnv *env,
        jobject thiz, jobject buf, jint size)
{
    g_out = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    g_outcap = g_out ? (*env)->GetDirectBufferCapacity(env, buf) : 0;
    if (size < g_outcap) g_outcap = size;
}

static void reset(void)
{
    for (int i = 0; i < NSLOT; i++) {
        free(g_slots[i].buf); free(g_slots[i].len); free(g_slots[i].aux);
        memset(&g_slots[i], 0, sizeof(slot));
    }
    g_last = -1;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecUnpacker_nativeFecUnpackerInit(JNIEnv *env, jobject thiz, jint mtu)
{
    reset();
    g_ready = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecUnpacker_nativeFecUnpackerUninit(JNIEnv *env, jobject thiz)
{
    reset();
    g_ready = 0;
    g_out = NULL;
    return 0;
}

/* Signed distance between two 16-bit frame numbers. */
static int fdiff(int a, int b)
{
    int d = (a - b) & 0xFFFF;
    return d >= 0x8000 ? d - 0x10000 : d;
}

static slot *get_slot(const fec_hdr *h)
{
    slot *s, *old = NULL;
    for (s = g_slots; s < g_slots + NSLOT; s++)
        if (s->used && s->fno == h->fno) return s->count == h->count && s->k == h->k ? s : NULL;
    if (g_last >= 0) {   /* late unit of a frame already handed out or dropped */
        int d = fdiff(h->fno, g_last);
        if (d <= 0 && d > -64) return NULL;
    }
    for (s = g_slots; s < g_slots + NSLOT && s->used; s++)
        if (!old || fdiff(s->fno, old->fno) < 0) old = s;
    if (s == g_slots + NSLOT) s = old;   /* evict the oldest frame */
    int n = h->count + (h->count + h->k - 1) / h->k * h->k;
    if (n > s->cap) {
        uint8_t *b = realloc(s->buf, (size_t)n * FEC_MAXP);
        if (b) s->buf = b;
        int *l = realloc(s->len, n * sizeof(int));
        if (l) s->len = l;
        int *a = realloc(s->aux, n * sizeof(int));
        if (a) s->aux = a;
        if (!b || !l || !a) return s->used = 0, NULL;
        s->cap = n;
    }
    s->used = 1; s->fno = h->fno; s->count = h->count; s->k = h->k; s->got = 0;
    for (int i = 0; i < n; i++) s->len[i] = -1;
    return s;
}

/* Rebuilds a missing data unit of group g wherever one parity subset misses exactly one. */
static void recover(slot *s, int g)
{
    int first = g * s->k, n = s->count - first < s->k ? s->count - first : s->k;
    for (int sub = 0; sub < n; sub++) {
        int e = s->count + first + sub, miss = -1, nmiss = 0;
        if (s->len[e] < 0) continue;
        int stride = s->aux[e] >> 16, xl = s->aux[e] & 0xFFFF, plen = s->len[e];
        for (int i = first + sub; i < first + n; i += stride)
            if (s->len[i] < 0) miss = i, nmiss++;
        if (nmiss != 1) continue;
        uint8_t *d = s->buf + (size_t)miss * FEC_MAXP;
        memcpy(d, s->buf + (size_t)e * FEC_MAXP, plen);
        for (int i = first + sub; i < first + n; i += stride) {
            if (i == miss) continue;
            const uint8_t *p = s->buf + (size_t)i * FEC_MAXP;
            for (int b = 0, l = s->len[i] < plen ? s->len[i] : plen; b < l; b++) d[b] ^= p[b];
            xl ^= s->len[i];
        }
        if (xl >= 1 && xl <= plen) s->len[miss] = xl, s->got++;
    }
}

/* Stores one unit; returns 1 if it completed its frame. */
static int add(JNIEnv *env, slot *s, const fec_hdr *h, const uint8_t *p, int plen)
{
    int par = h->flags & FEC_PARITY, e = par ? s->count + h->idx * s->k + h->sub : h->idx;
    if (s->len[e] >= 0) return 0;
    memcpy(s->buf + (size_t)e * FEC_MAXP, p, plen);
    s->len[e] = plen;
    s->aux[e] = h->len | h->stride << 16;
    if (!par) s->got++;
    recover(s, par ? h->idx : h->idx / s->k);
    if (s->got < s->count) return 0;

    jlong total = 0;
    for (int i = 0; i < s->count; i++) total += s->len[i];
    int ok = g_out && total <= g_outcap;
    if (ok)
        for (int i = 0, o = 0; i < s->count; o += s->len[i++])
            memcpy(g_out + o, s->buf + (size_t)i * FEC_MAXP, s->len[i]);
    g_last = s->fno;
    for (slot *t = g_slots; t < g_slots + NSLOT; t++)   /* this frame and older ones are done */
        if (t->used && fdiff(t->fno, g_last) <= 0) t->used = 0;
    if (ok) (*env)->CallStaticVoidMethod(env, g_cls, g_cb, (jint)total);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecUnpacker_nativeFecUnpackerWriteDataUnit(JNIEnv *env, jclass cls,
        jbyteArray data, jint size)
{
    uint8_t u[FEC_MTU];
    fec_hdr h;
    if (!g_ready || !data || size < 0 || size > FEC_MTU || size > (*env)->GetArrayLength(env, data)) return -1;
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)u);
    if (fec_read_hdr(u, size, &h)) return -1;
    slot *s = get_slot(&h);
    return s ? add(env, s, &h, u + FEC_HDR, size - FEC_HDR) : 0;
}
