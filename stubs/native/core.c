/*
 * Stand-in for the game's native library: the callbacks of bf_core.
 */
#include "game.h"

JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeStart(JNIEnv *env, jclass c)
{
	game_record(env, "NativeBridge.nativeStart", "");
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_information_Information_nativeAdvertisingInfoCallback(JNIEnv *env, jclass c, jstring adId, jboolean trackingEnabled, jobject error, jlong handle)
{
	game_record(env, "Information.nativeAdvertisingInfoCallback", "LZLJ", adId, trackingEnabled, error, handle);
}
