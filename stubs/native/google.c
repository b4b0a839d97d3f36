/*
 * Stand-in for the game's native library: the callbacks of bf_google_game (Play Games) and
 * bf_iap.google (Play billing).
 */
#include "game.h"

JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1game_GoogleGame_nativeLoginCallback(JNIEnv *env, jclass c, jobject error, jlong handle)
{
	game_record(env, "GoogleGame.nativeLoginCallback", "LJ", error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1game_GoogleGame_nativeLoadMeCallback(JNIEnv *env, jclass c, jobject player, jobject error, jlong handle)
{
	game_record(env, "GoogleGame.nativeLoadMeCallback", "LLJ", player, error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1game_GoogleGame_nativeGetPhotoCallback(JNIEnv *env, jclass c, jbyteArray byteArray, jobject error, jlong handle)
{
	game_record(env, "GoogleGame.nativeGetPhotoCallback", "LLJ", byteArray, error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1game_GoogleGame_nativeResponseCallabck(JNIEnv *env, jclass c, jobject error, jlong handle)
{
	game_record(env, "GoogleGame.nativeResponseCallabck", "LJ", error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1game_GoogleGame_nativeGetMyScoreCallback(JNIEnv *env, jclass c, jobject error, jlong score, jlong handle)
{
	game_record(env, "GoogleGame.nativeGetMyScoreCallback", "LJJ", error, score, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1game_GoogleGame_nativeGetLeaderboardScoresCallback(JNIEnv *env, jclass c, jobject scoreBuffer, jint count, jobject error, jlong handle)
{
	game_record(env, "GoogleGame.nativeGetLeaderboardScoresCallback", "LILJ", scoreBuffer, count, error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1game_GoogleGame_nativeGetAchievementsCallback(JNIEnv *env, jclass c, jobject achievementsBuffer, jint count, jobject error, jlong handle)
{
	game_record(env, "GoogleGame.nativeGetAchievementsCallback", "LILJ", achievementsBuffer, count, error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1game_GoogleGame_nativeUserLoggedOutThroughGoogleGameDefaultUI(JNIEnv *env, jclass c)
{
	game_record(env, "GoogleGame.nativeUserLoggedOutThroughGoogleGameDefaultUI", "");
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativeBillingServiceAvailable(JNIEnv *env, jclass c, jobject error, jlong requestPtr)
{
	game_record(env, "IAP.nativeBillingServiceAvailable", "LJ", error, requestPtr);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativePurchaseFinished(JNIEnv *env, jclass c, jobject error, jobject purchase, jlong requestPtr)
{
	game_record(env, "IAP.nativePurchaseFinished", "LLJ", error, purchase, requestPtr);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativeGetProductsFinished(JNIEnv *env, jclass c, jobject error, jobjectArray products, jlong requestPtr)
{
	game_record(env, "IAP.nativeGetProductsFinished", "LLJ", error, products, requestPtr);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativeGetPurchasesFinished(JNIEnv *env, jclass c, jobject error, jobjectArray purchases, jlong requestPtr)
{
	game_record(env, "IAP.nativeGetPurchasesFinished", "LLJ", error, purchases, requestPtr);
}
