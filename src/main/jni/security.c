/*
 * The "security" library behind com.alvedex.android.jnilibs.security.Security.
 *
 * Cipher: XTEA (64-bit blocks, 128-bit key, 32 cycles) in CBC mode with a zero IV. The plain
 * bytes are padded with zero bytes to a whole number of blocks; the cipher text is returned as
 * standard Base64 text (with '=' padding). Decryption reads Base64 leniently (characters outside
 * the alphabet are skipped, missing padding is accepted, a trailing partial block is filled with
 * zeros) and drops the trailing zero bytes, so it never fails on well-formed text of any content.
 * Plain portable C: the same on every architecture.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK 8
#define ROUNDS 32

static const uint32_t KEY[4] = {0x5ec27a19u, 0x83d04b6eu, 0x2f9c61a5u, 0xc4178e3bu};
static const uint32_t DELTA = 0x9E3779B9u;
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static uint32_t get32(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | (uint32_t) p[3];
}

static void put32(unsigned char *p, uint32_t v) {
    p[0] = (unsigned char) (v >> 24);
    p[1] = (unsigned char) (v >> 16);
    p[2] = (unsigned char) (v >> 8);
    p[3] = (unsigned char) v;
}

static void xtea_encrypt(unsigned char *block) {
    uint32_t v0 = get32(block), v1 = get32(block + 4), sum = 0;
    int i;
    for (i = 0; i < ROUNDS; i++) {
        v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + KEY[sum & 3]);
        sum += DELTA;
        v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + KEY[(sum >> 11) & 3]);
    }
    put32(block, v0);
    put32(block + 4, v1);
}

static void xtea_decrypt(unsigned char *block) {
    uint32_t v0 = get32(block), v1 = get32(block + 4), sum = DELTA * ROUNDS;
    int i;
    for (i = 0; i < ROUNDS; i++) {
        v1 -= (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + KEY[(sum >> 11) & 3]);
        sum -= DELTA;
        v0 -= (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + KEY[sum & 3]);
    }
    put32(block, v0);
    put32(block + 4, v1);
}

/* buf holds n bytes, n a multiple of BLOCK */
static void cbc_encrypt(unsigned char *buf, size_t n) {
    unsigned char prev[BLOCK] = {0};
    size_t off;
    int i;
    for (off = 0; off < n; off += BLOCK) {
        for (i = 0; i < BLOCK; i++) buf[off + i] ^= prev[i];
        xtea_encrypt(buf + off);
        memcpy(prev, buf + off, BLOCK);
    }
}

static void cbc_decrypt(unsigned char *buf, size_t n) {
    unsigned char prev[BLOCK] = {0}, cur[BLOCK];
    size_t off;
    int i;
    for (off = 0; off < n; off += BLOCK) {
        memcpy(cur, buf + off, BLOCK);
        xtea_decrypt(buf + off);
        for (i = 0; i < BLOCK; i++) buf[off + i] ^= prev[i];
        memcpy(prev, cur, BLOCK);
    }
}

static size_t b64_encode(const unsigned char *in, size_t n, char *out) {
    size_t i, o = 0;
    for (i = 0; i + 2 < n; i += 3) {
        uint32_t v = ((uint32_t) in[i] << 16) | ((uint32_t) in[i + 1] << 8) | in[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = B64[(v >> 6) & 63];
        out[o++] = B64[v & 63];
    }
    if (n - i == 1) {
        uint32_t v = (uint32_t) in[i] << 16;
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = '=';
        out[o++] = '=';
    } else if (n - i == 2) {
        uint32_t v = ((uint32_t) in[i] << 16) | ((uint32_t) in[i + 1] << 8);
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = B64[(v >> 6) & 63];
        out[o++] = '=';
    }
    return o;
}

static int b64_value(unsigned char c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+' || c == '-') return 62;
    if (c == '/' || c == '_') return 63;
    return -1;
}

/* out needs room for n * 3 / 4 + 1 bytes; returns the decoded length */
static size_t b64_decode(const unsigned char *in, size_t n, unsigned char *out) {
    uint32_t acc = 0;
    int bits = 0;
    size_t i, o = 0;
    for (i = 0; i < n; i++) {
        int v;
        if (in[i] == '=') break;
        v = b64_value(in[i]);
        if (v < 0) continue;
        acc = (acc << 6) | (uint32_t) v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (unsigned char) (acc >> bits);
        }
    }
    return o;
}

static jbyteArray to_array(JNIEnv *env, const void *data, size_t n) {
    jbyteArray result = (*env)->NewByteArray(env, (jsize) n);
    if (result != NULL && n > 0) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) n, (const jbyte *) data);
    }
    return result;
}

static void throw_npe(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/lang/NullPointerException");
    if (cls != NULL) (*env)->ThrowNew(env, cls, NULL);
}

static void throw_oom(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
    if (cls != NULL) (*env)->ThrowNew(env, cls, "security");
}

/* encrypts n plain bytes and returns the Base64 text as a byte[] */
static jbyteArray encrypt_bytes(JNIEnv *env, const unsigned char *plain, size_t n) {
    size_t padded = (n / BLOCK + (n % BLOCK ? 1 : 0)) * BLOCK;
    unsigned char *buf = (unsigned char *) calloc(padded ? padded : 1, 1);
    char *text;
    size_t len;
    jbyteArray result;
    if (buf == NULL) {
        throw_oom(env);
        return NULL;
    }
    if (n > 0) memcpy(buf, plain, n);
    cbc_encrypt(buf, padded);
    text = (char *) malloc(padded / 3 * 4 + 8);
    if (text == NULL) {
        free(buf);
        throw_oom(env);
        return NULL;
    }
    len = b64_encode(buf, padded, text);
    result = to_array(env, text, len);
    free(text);
    free(buf);
    return result;
}

/* the UTF-8 bytes of a java.lang.String, as String.getBytes("UTF-8") gives them */
static jbyteArray utf8_bytes(JNIEnv *env, jstring str) {
    jclass cls = (*env)->GetObjectClass(env, str);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset;
    if (getBytes == NULL) return NULL;
    charset = (*env)->NewStringUTF(env, "UTF-8");
    if (charset == NULL) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, charset);
}

static jbyteArray encrypt_array(JNIEnv *env, jbyteArray plain) {
    jsize n;
    jbyte *data;
    jbyteArray result;
    if (plain == NULL) {
        throw_npe(env);
        return NULL;
    }
    n = (*env)->GetArrayLength(env, plain);
    data = (*env)->GetByteArrayElements(env, plain, NULL);
    if (data == NULL) return NULL;
    result = encrypt_bytes(env, (const unsigned char *) data, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, plain, data, JNI_ABORT);
    return result;
}

static jbyteArray encrypt_string(JNIEnv *env, jstring str) {
    jbyteArray bytes;
    if (str == NULL) {
        throw_npe(env);
        return NULL;
    }
    bytes = utf8_bytes(env, str);
    if (bytes == NULL) return NULL;
    return encrypt_array(env, bytes);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alvedex_android_jnilibs_security_Security_EncryptMsg(JNIEnv *env, jobject thiz, jstring strMsg) {
    (void) thiz;
    return encrypt_string(env, strMsg);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alvedex_android_jnilibs_security_Security_EncryptPass(JNIEnv *env, jobject thiz, jstring strMsg) {
    (void) thiz;
    return encrypt_string(env, strMsg);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alvedex_android_jnilibs_security_Security_EncryptMsgChar(JNIEnv *env, jobject thiz, jbyteArray chars) {
    (void) thiz;
    return encrypt_array(env, chars);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alvedex_android_jnilibs_security_Security_DecryptMsg(JNIEnv *env, jobject thiz, jstring strEncMsg) {
    jbyteArray text;
    jsize n;
    jbyte *data;
    unsigned char *buf;
    size_t len, padded;
    jbyteArray result;
    (void) thiz;
    if (strEncMsg == NULL) {
        throw_npe(env);
        return NULL;
    }
    text = utf8_bytes(env, strEncMsg);
    if (text == NULL) return NULL;
    n = (*env)->GetArrayLength(env, text);
    data = (*env)->GetByteArrayElements(env, text, NULL);
    if (data == NULL) return NULL;
    buf = (unsigned char *) calloc((size_t) n * 3 / 4 + BLOCK + 1, 1);
    if (buf == NULL) {
        (*env)->ReleaseByteArrayElements(env, text, data, JNI_ABORT);
        throw_oom(env);
        return NULL;
    }
    len = b64_decode((const unsigned char *) data, (size_t) n, buf);
    (*env)->ReleaseByteArrayElements(env, text, data, JNI_ABORT);
    padded = (len / BLOCK + (len % BLOCK ? 1 : 0)) * BLOCK;
    cbc_decrypt(buf, padded);
    while (len > 0 && buf[len - 1] == 0) len--;
    result = to_array(env, buf, len);
    free(buf);
    return result;
}
