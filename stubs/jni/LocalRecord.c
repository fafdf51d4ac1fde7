/*
 * Stand-in (not the project's code): the native "LocalRecord" library behind com.tutk.mp4v2.MP4V2
 * (the MP4 recorder). Plain: no MP4 muxing; nativeOpen creates the named file, each video/audio
 * write appends the bytes it is given, nativeClose closes it. The handle is the FILE pointer.
 * Time stamps count the frames written at the given rate (ms).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>

typedef struct {
    FILE *file;
    jlong video_ms;
    jlong audio_ms;
    int width, height, channels, sample_rate;
} recording;

JNIEXPORT jlong JNICALL Java_com_tutk_mp4v2_MP4V2_nativeOpen(JNIEnv *env, jobject self, jstring path) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return 0;
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    recording *r = calloc(1, sizeof(recording));
    if (r == NULL) {
        fclose(f);
        return 0;
    }
    r->file = f;
    return (jlong) (intptr_t) r;
}

static void append(JNIEnv *env, jlong handle, jbyteArray data, jint length) {
    recording *r = (recording *) (intptr_t) handle;
    if (r == NULL || r->file == NULL || data == NULL || length <= 0) return;
    jsize n = (*env)->GetArrayLength(env, data);
    if (length < n) n = length;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL) return;
    fwrite(bytes, 1, (size_t) n, r->file);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_tutk_mp4v2_MP4V2_nativeWriteH264Video(JNIEnv *env, jobject self, jlong handle,
                                                                     jbyteArray video, jint length, jint fps) {
    append(env, handle, video, length);
    recording *r = (recording *) (intptr_t) handle;
    if (r != NULL && r->file != NULL) r->video_ms += fps > 0 ? 1000 / fps : 0;
}

JNIEXPORT void JNICALL Java_com_tutk_mp4v2_MP4V2_nativeWriteH264Audio(JNIEnv *env, jobject self, jlong handle,
                                                                     jbyteArray audio, jint length, jint rate) {
    append(env, handle, audio, length);
    recording *r = (recording *) (intptr_t) handle;
    if (r != NULL && r->file != NULL) r->audio_ms += rate > 0 ? 1000 / rate : 0;
}

JNIEXPORT void JNICALL Java_com_tutk_mp4v2_MP4V2_nativeClose(JNIEnv *env, jobject self, jlong handle) {
    recording *r = (recording *) (intptr_t) handle;
    if (r == NULL || r->file == NULL) return;
    fclose(r->file);
    r->file = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_tutk_mp4v2_MP4V2_nativeSetVideoTrack(JNIEnv *env, jobject self, jlong handle,
                                                                        jint width, jint height) {
    recording *r = (recording *) (intptr_t) handle;
    if (r == NULL || r->file == NULL) return JNI_FALSE;
    r->width = width;
    r->height = height;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_tutk_mp4v2_MP4V2_nativeSetAudioTrack(JNIEnv *env, jobject self, jlong handle,
                                                                        jint channels, jint sampleRate) {
    recording *r = (recording *) (intptr_t) handle;
    if (r == NULL || r->file == NULL) return JNI_FALSE;
    r->channels = channels;
    r->sample_rate = sampleRate;
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_tutk_mp4v2_MP4V2_nativeGetVideoTimeStamp(JNIEnv *env, jobject self, jlong handle) {
    recording *r = (recording *) (intptr_t) handle;
    return r == NULL ? 0 : r->video_ms;
}

JNIEXPORT jlong JNICALL Java_com_tutk_mp4v2_MP4V2_nativeGetAudioTimeStamp(JNIEnv *env, jobject self, jlong handle) {
    recording *r = (recording *) (intptr_t) handle;
    return r == NULL ? 0 : r->audio_ms;
}
