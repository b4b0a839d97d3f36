/*
 * Stand-in for the game's native library: the callbacks of bf_facebook.
 */
#include "game.h"

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeResponseCallback(JNIEnv *env, jclass c, jobject error, jlong handle)
{
	game_record(env, "Facebook.nativeResponseCallback", "LJ", error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoginCallback(JNIEnv *env, jclass c, jobject error, jlong handle)
{
	game_record(env, "Facebook.nativeLoginCallback", "LJ", error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeSDKInitializedCallback(JNIEnv *env, jclass c)
{
	game_record(env, "Facebook.nativeSDKInitializedCallback", "");
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeRefreshLoggedInPersonCallback(JNIEnv *env, jclass c, jobject error, jlong handle)
{
	game_record(env, "Facebook.nativeRefreshLoggedInPersonCallback", "LJ", error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeExecuteGraphActionCallback(JNIEnv *env, jclass c, jobject error, jlong handle)
{
	game_record(env, "Facebook.nativeExecuteGraphActionCallback", "LJ", error, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoadFriendScoresCallback(JNIEnv *env, jclass c, jobject error, jobjectArray bestScores, jlong handle)
{
	game_record(env, "Facebook.nativeLoadFriendScoresCallback", "LLJ", error, bestScores, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoadScoreCallback(JNIEnv *env, jclass c, jobject error, jlong score, jlong handle)
{
	game_record(env, "Facebook.nativeLoadScoreCallback", "LJJ", error, score, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoadFriendsCallback(JNIEnv *env, jclass c, jobject error, jobjectArray friends, jlong handle)
{
	game_record(env, "Facebook.nativeLoadFriendsCallback", "LLJ", error, friends, handle);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoadFriendPhotoCallback(JNIEnv *env, jclass c, jobject error, jbyteArray data, jlong handle)
{
	game_record(env, "Facebook.nativeLoadFriendPhotoCallback", "LLJ", error, data, handle);
}
