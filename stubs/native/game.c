/*
 * Stand-in for the game's native library: the recorder behind every JNI function (see game.h).
 */
#include <stdarg.h>
#include <string.h>

#include "game.h"

static jobject box(JNIEnv *env, const char *type, const char *sig, jvalue value)
{
	jclass c = (*env)->FindClass(env, type);
	jmethodID valueOf = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
	return (*env)->CallStaticObjectMethodA(env, c, valueOf, &value);
}

void game_record(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
	jobjectArray args = (*env)->NewObjectArray(env, (jsize)strlen(sig), objectClass, NULL);
	va_list list;
	va_start(list, sig);
	for (jsize i = 0; sig[i] != '\0'; i++)
	{
		jvalue value;
		jobject item = NULL;
		switch (sig[i])
		{
		case 'Z': value.z = (jboolean)va_arg(list, int); item = box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", value); break;
		case 'I': value.i = va_arg(list, jint); item = box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", value); break;
		case 'J': value.j = va_arg(list, jlong); item = box(env, "java/lang/Long", "(J)Ljava/lang/Long;", value); break;
		case 'F': value.f = (jfloat)va_arg(list, double); item = box(env, "java/lang/Float", "(F)Ljava/lang/Float;", value); break;
		default: item = va_arg(list, jobject); break;
		}
		(*env)->SetObjectArrayElement(env, args, i, item);
	}
	va_end(list);

	jclass recorder = (*env)->FindClass(env, "gamestub/NativeCalls");
	jmethodID record = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
	(*env)->CallStaticVoidMethod(env, recorder, record, (*env)->NewStringUTF(env, name), args);
}
