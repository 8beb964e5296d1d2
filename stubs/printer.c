/*
 * Stand-in for the printer's native library "printer" (the device), loaded by
 * com.meltatia.jniinterface.PrinterInterface. Its paper is the file that the
 * environment variable PRINTER_PAPER names: write appends the bytes to it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static FILE *paper = NULL;

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_open(JNIEnv *env, jclass cls)
{
	const char *path = getenv("PRINTER_PAPER");
	if (paper == NULL && path != NULL)
		paper = fopen(path, "ab");
	return paper == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_close(JNIEnv *env, jclass cls)
{
	int ret = (paper == NULL ? -1 : fclose(paper));
	paper = NULL;
	return ret;
}

JNIEXPORT jboolean JNICALL Java_com_meltatia_jniinterface_PrinterInterface_isOpened(JNIEnv *env, jclass cls)
{
	return paper != NULL;
}

/* 1: ready, negative: not open */
JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_queryStatus(JNIEnv *env, jclass cls)
{
	return paper == NULL ? -1 : 1;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_begin(JNIEnv *env, jclass cls)
{
	return paper == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_end(JNIEnv *env, jclass cls)
{
	return paper == NULL ? -1 : fflush(paper);
}

/* returns the count written, negative on error */
JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_write(JNIEnv *env, jclass cls, jbyteArray data, jint len)
{
	if (paper == NULL)
		return -1;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	size_t count = fwrite(bytes, 1, len, paper);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return count == (size_t) len ? (jint) count : -1;
}
