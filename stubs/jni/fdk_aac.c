/*
 * Stand-in (not the project's code): the native "fdk_aac" library behind com.tutk.fdk.AACEnc
 * (AAC encoder). Plain: no AAC encoding; an encoder handle is handed out per init, and Encode
 * passes the input through unchanged (as many bytes as fit the output) and returns that size.
 */
#include <jni.h>

#define MAX_ENCODERS 64
static int g_in_use[MAX_ENCODERS];

JNIEXPORT jint JNICALL Java_com_tutk_fdk_AACEnc_nativeInitial(JNIEnv *env, jobject self, jint sampleRate, jint channels) {
    if (sampleRate <= 0 || channels <= 0) return -1;
    for (int i = 0; i < MAX_ENCODERS; i++) {
        if (!g_in_use[i]) {
            g_in_use[i] = 1;
            return i;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_tutk_fdk_AACEnc_nativeEncode(JNIEnv *env, jobject self, jint handle, jbyteArray in,
                                                            jint len, jbyteArray out) {
    if (handle < 0 || handle >= MAX_ENCODERS || !g_in_use[handle] || in == NULL || out == NULL || len <= 0) return 0;
    jsize in_len = (*env)->GetArrayLength(env, in);
    jsize out_len = (*env)->GetArrayLength(env, out);
    jsize n = len;
    if (n > in_len) n = in_len;
    if (n > out_len) n = out_len;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    if (src == NULL) return 0;
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return n;
}

JNIEXPORT void JNICALL Java_com_tutk_fdk_AACEnc_nativeDeInitial(JNIEnv *env, jobject self, jint handle) {
    if (handle >= 0 && handle < MAX_ENCODERS) g_in_use[handle] = 0;
}
