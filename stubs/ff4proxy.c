/*
 * Stand-in for libff4proxy, the native game engine that MainActivity loads. The engine itself
 * can't be had here: init answers 0 (started), the frame, input and lifecycle calls do nothing,
 * and encode leaves the bytes as they are (the engine's own transform is not written here).
 */
#include <jni.h>

#define MAIN(name) Java_com_valvirio_android_1googleplay_FFIV_1GP_MainActivity_##name

JNIEXPORT jint JNICALL MAIN(init)(JNIEnv *env, jobject self, jstring packageName) { return 0; }
JNIEXPORT void JNICALL MAIN(resume)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(resumeFont)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(render)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(touch)(JNIEnv *env, jobject self, jint state, jint oldState,
		jfloat x1, jfloat y1, jfloat x2, jfloat y2) {}
JNIEXPORT void JNICALL MAIN(pause)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(quit)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(release)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(encode)(JNIEnv *env, jclass cls, jbyteArray data, jint size) {}

JNIEXPORT jint JNICALL Java_com_valvirio_android_1googleplay_FFIV_1GP_MainActivityb_a(JNIEnv *env, jclass cls, jint value) { return 0; }
