/*
 * Stand-in for the game's native library: the callbacks of bf_notification,
 * bf_notification_google and bf_notification_amazon.
 */
#include "game.h"

JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_BasePushNotifications_nativeOnPushTokenReceived(JNIEnv *env, jclass c, jstring pushToken, jlong nativeHandle, jobject platformError)
{
	game_record(env, "BasePushNotifications.nativeOnPushTokenReceived", "LJL", pushToken, nativeHandle, platformError);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_1amazon_PushNotifications_nativeOnPushTokenReceived(JNIEnv *env, jclass c, jstring token, jlong handle, jobject error)
{
	game_record(env, "amazon.PushNotifications.nativeOnPushTokenReceived", "LJL", token, handle, error);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_1amazon_PushNotifications_nativeOnMessageReceived(JNIEnv *env, jclass c, jstring message, jobjectArray messageItemArray)
{
	game_record(env, "amazon.PushNotifications.nativeOnMessageReceived", "LL", message, messageItemArray);
}
