/*
 * Stand-in for the game's native library: the callbacks of the ads, rewarded video, crash
 * reporting and analytics plug-ins.
 */
#include "game.h"

JNIEXPORT void JNICALL Java_com_eltanix_bf_1ads_google_1mobile_1ads_BannerAd_nativeBannerSignal(JNIEnv *env, jobject o, jlong nativeBannerPtr, jint response)
{
	game_record(env, "BannerAd.nativeBannerSignal", "JI", nativeBannerPtr, response);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1ads_google_1mobile_1ads_InterstitialAd_nativeInterstitialSignal(JNIEnv *env, jobject o, jlong nativeInterstitialPtr, jint response, jobject platformError)
{
	game_record(env, "InterstitialAd.nativeInterstitialSignal", "JIL", nativeInterstitialPtr, response, platformError);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1fuse_Fuse_nativePreloadAdCallback(JNIEnv *env, jclass c, jlong handleArg, jboolean available, jobject error)
{
	game_record(env, "Fuse.nativePreloadAdCallback", "JZL", handleArg, available, error);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1fuse_Fuse_nativeShowVideoCallback(JNIEnv *env, jclass c, jlong handleArg, jfloat reward, jobject error)
{
	game_record(env, "Fuse.nativeShowVideoCallback", "JFL", handleArg, reward, error);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1hockeyapp_HockeyApp_nativeInstallBreakpad(JNIEnv *env, jclass c, jstring filesPath)
{
	game_record(env, "HockeyApp.nativeInstallBreakpad", "L", filesPath);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1swrve_BFSwrve_nativeResponseCodeCallback(JNIEnv *env, jclass c, jlong responseHandleCode, jobject errorCode)
{
	game_record(env, "BFSwrve.nativeResponseCodeCallback", "JL", responseHandleCode, errorCode);
}
