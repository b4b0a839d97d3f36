/*
 * Stand-in for the game's native library (libgame.so): the game's own native code is not here.
 * Each JNI function hands its arguments to gamestub.NativeCalls.record(name, args), which prints
 * the callback and keeps it.
 */
#ifndef GAME_STUB_H
#define GAME_STUB_H

#include <jni.h>

/*
 * sig gives one letter per argument after it: Z boolean, I int, J long, F float, L any object
 * (a String, an array or an object).
 */
void game_record(JNIEnv *env, const char *name, const char *sig, ...);

#endif
