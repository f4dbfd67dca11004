/* Native side of by.briretor.kakuro.puzzle.PuzzleManager: holds the puzzle archive in memory. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static char *archive;
static jint archiveLength;

JNIEXPORT jboolean JNICALL
Java_by_briretor_kakuro_puzzle_PuzzleManager_destroyNative(JNIEnv *env, jobject thiz)
{
	free(archive);
	archive = NULL;
	archiveLength = 0;
	return JNI_TRUE;
}

/* Reads length bytes at offset of the apk file (the stored asset) into memory. */
JNIEXPORT jboolean JNICALL
Java_by_briretor_kakuro_puzzle_PuzzleManager_unpackNative(JNIEnv *env, jobject thiz,
		jstring apkfile, jint offset, jint length)
{
	const char *path;
	FILE *f;
	int ok = 0;

	Java_by_briretor_kakuro_puzzle_PuzzleManager_destroyNative(env, thiz);
	if (apkfile == NULL || offset < 0 || length <= 0) {
		return JNI_FALSE;
	}
	path = (*env)->GetStringUTFChars(env, apkfile, NULL);
	if (path == NULL) {
		return JNI_FALSE;
	}
	f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, apkfile, path);
	if (f == NULL) {
		return JNI_FALSE;
	}
	archive = malloc(length);
	if (archive != NULL && fseek(f, offset, SEEK_SET) == 0
			&& fread(archive, 1, length, f) == (size_t) length) {
		archiveLength = length;
		ok = 1;
	}
	fclose(f);
	if (!ok) {
		Java_by_briretor_kakuro_puzzle_PuzzleManager_destroyNative(env, thiz);
	}
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* A new byte[] with the archive's bytes offset .. offset + length, or null outside it. */
JNIEXPORT jbyteArray JNICALL
Java_by_briretor_kakuro_puzzle_PuzzleManager_getBytesNative(JNIEnv *env, jobject thiz,
		jint offset, jint length)
{
	jbyteArray result;

	if (archive == NULL || offset < 0 || length < 0 || offset > archiveLength - length) {
		return NULL;
	}
	result = (*env)->NewByteArray(env, length);
	if (result != NULL) {
		(*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) (archive + offset));
	}
	return result;
}
