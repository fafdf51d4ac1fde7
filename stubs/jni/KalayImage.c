/*
 * Stand-in (not the project's code): the native "KalayImage" library behind
 * com.tutk.module.libkalayimage.KalayImage (fisheye image transforms). Plain: the cylinder
 * projections copy the input pixels unchanged into the output, and the lens adjustment reports
 * the image centre and the inscribed radius (no lens search).
 */
#include <jni.h>

static void copy_pixels(JNIEnv *env, jintArray pixels, jint width, jint height, jintArray cylin) {
    if (pixels == NULL || cylin == NULL) return;
    jsize in_len = (*env)->GetArrayLength(env, pixels);
    jsize out_len = (*env)->GetArrayLength(env, cylin);
    jsize n = in_len < out_len ? in_len : out_len;
    if (width > 0 && height > 0 && (jlong) width * height < n) n = width * height;
    jint *src = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (src == NULL) return;
    (*env)->SetIntArrayRegion(env, cylin, 0, n, src);
    (*env)->ReleaseIntArrayElements(env, pixels, src, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_tutk_module_libkalayimage_KalayImage_nativeToCylin(
        JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height, jbyteArray mask, jintArray cylin) {
    copy_pixels(env, pixels, width, height, cylin);
}

JNIEXPORT void JNICALL Java_com_tutk_module_libkalayimage_KalayImage_nativeToCylinWithProfile(
        JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height, jobject profile, jbyteArray mask,
        jintArray cylin) {
    copy_pixels(env, pixels, width, height, cylin);
}

JNIEXPORT void JNICALL Java_com_tutk_module_libkalayimage_KalayImage_nativeAdjust(
        JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height, jobject profile) {
    if (profile == NULL) return;
    jclass pc = (*env)->GetObjectClass(env, profile);
    jfieldID x0 = (*env)->GetFieldID(env, pc, "X0", "I");
    jfieldID y0 = (*env)->GetFieldID(env, pc, "Y0", "I");
    jfieldID radius = (*env)->GetFieldID(env, pc, "Radius", "I");
    if (x0 == NULL || y0 == NULL || radius == NULL) return;
    (*env)->SetIntField(env, profile, x0, width / 2);
    (*env)->SetIntField(env, profile, y0, height / 2);
    (*env)->SetIntField(env, profile, radius, (width < height ? width : height) / 2);
}
