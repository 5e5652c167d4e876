/* Unit format shared by fpacker and funpacker. All fields big-endian.
 *  0 u8  magic 0xFE
 *  1 u8  flags: bit0 key frame, bit1 parity unit
 *  2 u16 frame number (wraps)
 *  4 u16 data unit count of the frame
 *  6 u16 data: unit index; parity: group index
 *  8 u8  k: data units per group
 *  9 u8  parity: subset<<4 | stride (0 for data)
 * 10 u16 data: payload length; parity: XOR of the covered payload lengths
 * 12 ... payload (parity: XOR of the covered payloads, zero-padded)
 * Group g holds data units g*k .. min(g*k+k, count)-1. With stride n = min(parity
 * units per group, units in the group), parity subset s covers the group's units
 * whose position i in the group has i % n == s; so any n consecutive losses in a
 * group can be recovered. */
#ifndef FEC_H
#define FEC_H
#include <stdint.h>

#define FEC_MAGIC 0xFE
#define FEC_HDR 12
#define FEC_MTU 1006
#define FEC_MAXP (FEC_MTU - FEC_HDR)
#define FEC_MAXUNITS 4096
#define FEC_KEY 1
#define FEC_PARITY 2

typedef struct { int flags, fno, count, idx, k, sub, stride, len; } fec_hdr;

static inline void fec_put16(uint8_t *b, int v) { b[0] = (uint8_t)(v >> 8); b[1] = (uint8_t)v; }
static inline int fec_get16(const uint8_t *b) { return b[0] << 8 | b[1]; }

static inline void fec_write_hdr(uint8_t *b, const fec_hdr *h)
{
    b[0] = FEC_MAGIC;
    b[1] = (uint8_t)h->flags;
    fec_put16(b + 2, h->fno);
    fec_put16(b + 4, h->count);
    fec_put16(b + 6, h->idx);
    b[8] = (uint8_t)h->k;
    b[9] = (uint8_t)(h->sub << 4 | h->stride);
    fec_put16(b + 10, h->len);
}

/* Parses and checks a unit of size bytes; returns 0 if it is well-formed. */
static inline int fec_read_hdr(const uint8_t *b, int size, fec_hdr *h)
{
    if (size <= FEC_HDR || size > FEC_MTU || b[0] != FEC_MAGIC) return -1;
    h->flags = b[1];
    h->fno = fec_get16(b + 2);
    h->count = fec_get16(b + 4);
    h->idx = fec_get16(b + 6);
    h->k = b[8];
    h->sub = b[9] >> 4;
    h->stride = b[9] & 15;
    h->len = fec_get16(b + 10);
    if (h->count < 1 || h->count > FEC_MAXUNITS || h->k < 1) return -1;
    if (!(h->flags & FEC_PARITY))
        return h->idx < h->count && h->len == size - FEC_HDR ? 0 : -1;
    int groups = (h->count + h->k - 1) / h->k, n = h->count - h->idx * h->k;
    if (n > h->k) n = h->k;
    return h->idx < groups && h->stride >= 1 && h->stride <= n && h->sub < h->stride ? 0 : -1;
}

#endif
