/*
 * Stand-in (not the project's code): the native "render" library behind
 * galmevel.com.tw.skwi_rendererlib.SKWI_GLRenderer (the fisheye GL renderer). Plain: no GL
 * drawing is done; it keeps the values it is given (position, scale, resolution, orientation,
 * zoom state, last texture size) so that the getter reads back what was set.
 */
#include <jni.h>

static float g_x, g_y, g_scale = 1.0f, g_xratio = 1.0f, g_yratio = 1.0f, g_surface_value;
static int g_resolution, g_portrait, g_zoomed, g_width, g_height, g_tex_w, g_tex_h, g_tex_format;

#define FN(name) Java_galmevel_com_tw_skwi_1rendererlib_SKWI_1GLRenderer_##name

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jobject self) {
    g_x = g_y = 0.0f;
    g_scale = 1.0f;
    g_zoomed = 0;
}

JNIEXPORT void JNICALL FN(onJniDrawFrame)(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL FN(onJniSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height) {
    g_width = width;
    g_height = height;
}

JNIEXPORT void JNICALL FN(onJniSurfaceCreated)(JNIEnv *env, jobject self, jfloat value) {
    g_surface_value = value;
}

JNIEXPORT void JNICALL FN(setXY)(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    g_x = x;
    g_y = y;
}

JNIEXPORT void JNICALL FN(setScale)(JNIEnv *env, jobject self, jfloat scale) {
    g_scale = scale;
}

JNIEXPORT void JNICALL FN(updateTexture)(JNIEnv *env, jobject self, jobject bitmap, jint w, jint h, jint format) {
    g_tex_w = w;
    g_tex_h = h;
    g_tex_format = format;
}

JNIEXPORT void JNICALL FN(switchState)(JNIEnv *env, jobject self) {
    g_zoomed = !g_zoomed;
}

JNIEXPORT void JNICALL FN(setResolution)(JNIEnv *env, jobject self, jint resolution, jfloat xratio, jfloat yratio) {
    g_resolution = resolution;
    g_xratio = xratio;
    g_yratio = yratio;
}

JNIEXPORT jint JNICALL FN(getResolution)(JNIEnv *env, jobject self) {
    return g_resolution;
}

JNIEXPORT void JNICALL FN(setIsPortrait)(JNIEnv *env, jobject self, jboolean portrait) {
    g_portrait = portrait ? 1 : 0;
}
