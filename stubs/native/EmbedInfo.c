/*
 * Stand-in for the native library "EmbedInfo" (libEmbedInfo.so) that
 * jp.co.dradelor.gweb.common.crypt.EmbedInfo loads with System.loadLibrary.
 * The original library can't be had; this one does the same job in its own way:
 *
 *   NDKWriteHash(temp, original): copies the JPEG at temp to original with an
 *     APP15 segment right after SOI: FF EF, length 18, "GWEBHASH", the 64-bit
 *     FNV-1a hash (big-endian) of every byte after that segment. An older such
 *     segment among the header segments is dropped first. Returns 0, or a
 *     negative value when temp can't be read, isn't a JPEG or original can't
 *     be written.
 *   NDKCheckHash(path): 1 when the file starts with SOI and that segment and
 *     the hash matches the rest of the file, else 0.
 *
 * Built by pom.xml with gcc against ${java.home}/include into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HASH_MARKER "GWEBHASH"
#define MARKER_LEN 8
#define SEGMENT_LEN (2 + MARKER_LEN + 8)   /* value of the length field */
#define HEADER_LEN (2 + 2 + SEGMENT_LEN)   /* SOI + marker + segment */

static unsigned long long fnv1a64(const unsigned char *p, long n)
{
	unsigned long long h = 14695981039346656037ULL;
	long i;
	for (i = 0; i < n; i++) {
		h ^= p[i];
		h *= 1099511628211ULL;
	}
	return h;
}

/* Reads a whole file; returns NULL on failure. */
static unsigned char *read_file(const char *path, long *len)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf;
	long n;
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) != 0 || (n = ftell(f)) < 0 || fseek(f, 0, SEEK_SET) != 0) {
		fclose(f);
		return NULL;
	}
	buf = malloc(n > 0 ? n : 1);
	if (buf != NULL && fread(buf, 1, n, f) != (size_t)n) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	*len = n;
	return buf;
}

static int is_hash_segment(const unsigned char *p, long left)
{
	return left >= 4 + SEGMENT_LEN - 2 && p[0] == 0xFF && p[1] == 0xEF
		&& ((p[2] << 8) | p[3]) == SEGMENT_LEN
		&& memcmp(p + 4, HASH_MARKER, MARKER_LEN) == 0;
}

static int write_hash(const char *temp, const char *original)
{
	long n, i = 2, o = HEADER_LEN;
	unsigned char *in = read_file(temp, &n), *out;
	unsigned long long h;
	FILE *f;
	int k, ok;

	if (in == NULL)
		return -1;
	if (n < 4 || in[0] != 0xFF || in[1] != 0xD8) {
		free(in);
		return -2;
	}
	out = malloc(n + HEADER_LEN);
	if (out == NULL) {
		free(in);
		return -1;
	}
	/* header segments up to SOS: copy all but an older hash segment */
	while (i + 4 <= n && in[i] == 0xFF && in[i + 1] >= 0xC0 && in[i + 1] != 0xDA && in[i + 1] != 0xFF
			&& !(in[i + 1] >= 0xD0 && in[i + 1] <= 0xD9)) {
		long seg = 2 + ((in[i + 2] << 8) | in[i + 3]);
		if (i + seg > n)
			break;
		if (!is_hash_segment(in + i, n - i)) {
			memcpy(out + o, in + i, seg);
			o += seg;
		}
		i += seg;
	}
	memcpy(out + o, in + i, n - i);
	o += n - i;
	free(in);

	h = fnv1a64(out + HEADER_LEN, o - HEADER_LEN);
	out[0] = 0xFF;
	out[1] = 0xD8;
	out[2] = 0xFF;
	out[3] = 0xEF;
	out[4] = 0;
	out[5] = SEGMENT_LEN;
	memcpy(out + 6, HASH_MARKER, MARKER_LEN);
	for (k = 0; k < 8; k++)
		out[6 + MARKER_LEN + k] = (unsigned char)(h >> (56 - 8 * k));

	f = fopen(original, "wb");
	if (f == NULL) {
		free(out);
		return -3;
	}
	ok = fwrite(out, 1, o, f) == (size_t)o;
	ok = (fclose(f) == 0) && ok;
	free(out);
	return ok ? 0 : -3;
}

static int check_hash(const char *path)
{
	long n;
	unsigned char *in = read_file(path, &n);
	unsigned long long h;
	int k, ok;

	if (in == NULL)
		return 0;
	ok = n >= HEADER_LEN && in[0] == 0xFF && in[1] == 0xD8 && is_hash_segment(in + 2, n - 2);
	if (ok) {
		h = fnv1a64(in + HEADER_LEN, n - HEADER_LEN);
		for (k = 0; k < 8; k++)
			ok = ok && in[6 + MARKER_LEN + k] == (unsigned char)(h >> (56 - 8 * k));
	}
	free(in);
	return ok ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_dradelor_gweb_common_crypt_EmbedInfo_NDKWriteHash(
		JNIEnv *env, jclass cls, jstring temp, jstring original)
{
	const char *t, *o;
	int r;
	if (temp == NULL || original == NULL)
		return -1;
	t = (*env)->GetStringUTFChars(env, temp, NULL);
	o = (*env)->GetStringUTFChars(env, original, NULL);
	r = (t != NULL && o != NULL) ? write_hash(t, o) : -1;
	if (t != NULL)
		(*env)->ReleaseStringUTFChars(env, temp, t);
	if (o != NULL)
		(*env)->ReleaseStringUTFChars(env, original, o);
	return r;
}

JNIEXPORT jint JNICALL Java_jp_co_dradelor_gweb_common_crypt_EmbedInfo_NDKCheckHash(
		JNIEnv *env, jclass cls, jstring path)
{
	const char *p;
	int r;
	if (path == NULL)
		return 0;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL)
		return 0;
	r = check_hash(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return r;
}
