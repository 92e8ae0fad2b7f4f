/*
 * Stand-in for the native part of the Twilio Chat SDK (libtwiliochat.so), which is not served.
 * It backs com.twilio.chat.UserInfo: each handle points to a small struct holding the user's
 * identity, friendly name, attributes (a JSON string) and reachability. ChatClient.createUserInfo
 * makes one and wraps it in a UserInfo through its UserInfo(long) constructor.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

struct user {
    char *identity;
    char *friendly_name;
    char *attributes;
    jboolean online;
    jboolean notifiable;
};

static char *copy_string(JNIEnv *env, jstring value)
{
    const char *chars;
    char *copy;

    if (value == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) {
        return NULL;
    }
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static jstring to_java(JNIEnv *env, const char *value)
{
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}

/* The struct behind this UserInfo, or NULL once it has been disposed. */
static struct user *user_of(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID field = (*env)->GetFieldID(env, cls, "nativeHandle", "J");

    if (field == NULL) {
        return NULL;
    }
    return (struct user *) (intptr_t) (*env)->GetLongField(env, self, field);
}

static void report_success(JNIEnv *env, jobject listener)
{
    jmethodID method;

    if (listener == NULL) {
        return;
    }
    method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "onSuccess", "()V");
    if (method != NULL) {
        (*env)->CallVoidMethod(env, listener, method);
    }
}

JNIEXPORT jobject JNICALL Java_com_twilio_chat_ChatClient_createUserInfo(JNIEnv *env, jclass cls,
        jstring identity, jboolean online, jboolean notifiable)
{
    jclass user_class = (*env)->FindClass(env, "com/twilio/chat/UserInfo");
    jmethodID init;
    struct user *user;
    jobject result;

    if (user_class == NULL) {
        return NULL;
    }
    init = (*env)->GetMethodID(env, user_class, "<init>", "(J)V");
    if (init == NULL) {
        return NULL;
    }
    user = calloc(1, sizeof *user);
    if (user == NULL) {
        return NULL;
    }
    user->identity = copy_string(env, identity);
    user->friendly_name = strdup("");
    user->attributes = strdup("{}");
    user->online = online;
    user->notifiable = notifiable;
    result = (*env)->NewObject(env, user_class, init, (jlong) (intptr_t) user);
    if (result == NULL) {
        free(user->identity);
        free(user->friendly_name);
        free(user->attributes);
        free(user);
    }
    return result;
}

JNIEXPORT jstring JNICALL Java_com_twilio_chat_UserInfo_getFriendlyName(JNIEnv *env, jobject self)
{
    struct user *user = user_of(env, self);
    return user == NULL ? NULL : to_java(env, user->friendly_name);
}

JNIEXPORT void JNICALL Java_com_twilio_chat_UserInfo_nativeSetFriendlyName(JNIEnv *env, jobject self,
        jstring friendly_name, jobject listener)
{
    struct user *user = user_of(env, self);

    if (user == NULL) {
        return;
    }
    free(user->friendly_name);
    user->friendly_name = copy_string(env, friendly_name);
    report_success(env, listener);
}

JNIEXPORT jstring JNICALL Java_com_twilio_chat_UserInfo_getIdentity(JNIEnv *env, jobject self)
{
    struct user *user = user_of(env, self);
    return user == NULL ? NULL : to_java(env, user->identity);
}

JNIEXPORT jboolean JNICALL Java_com_twilio_chat_UserInfo_isNotifiable(JNIEnv *env, jobject self)
{
    struct user *user = user_of(env, self);
    return user == NULL ? JNI_FALSE : user->notifiable;
}

JNIEXPORT jboolean JNICALL Java_com_twilio_chat_UserInfo_isOnline(JNIEnv *env, jobject self)
{
    struct user *user = user_of(env, self);
    return user == NULL ? JNI_FALSE : user->online;
}

JNIEXPORT void JNICALL Java_com_twilio_chat_UserInfo_nativeUpdateAttributes(JNIEnv *env, jobject self,
        jstring attributes, jobject listener)
{
    struct user *user = user_of(env, self);
    char *copy;

    if (user == NULL) {
        return;
    }
    copy = copy_string(env, attributes);
    if (copy == NULL) {
        return;
    }
    free(user->attributes);
    user->attributes = copy;
    report_success(env, listener);
}

JNIEXPORT jstring JNICALL Java_com_twilio_chat_UserInfo_nativeGetAttributes(JNIEnv *env, jobject self)
{
    struct user *user = user_of(env, self);
    return user == NULL ? NULL : to_java(env, user->attributes);
}

JNIEXPORT void JNICALL Java_com_twilio_chat_UserInfo_nativeDispose(JNIEnv *env, jobject self)
{
    struct user *user = user_of(env, self);

    if (user == NULL) {
        return;
    }
    free(user->identity);
    free(user->friendly_name);
    free(user->attributes);
    free(user);
}
