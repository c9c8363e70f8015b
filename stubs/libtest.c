/*
 * Native parser stand-in (the product's library "test" can't be had here): the JNI methods of
 * com.ys.acs.jni.F4B59CWMP. init and uninit succeed (0); clear and parse print the uuid and each
 * name=value.
 *
 *   gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" stubs/libtest.c -o target/stubs/libtest.so
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        printf("null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    printf("%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT jint JNICALL Java_com_ys_acs_jni_F4B59CWMP_init(JNIEnv *env, jobject self, jstring host, jstring db,
                                                         jstring username, jstring password)
{
    printf("init ");
    print_string(env, host);
    printf(" ");
    print_string(env, db);
    printf("\n");
    fflush(stdout);
    return 0;
}

JNIEXPORT void JNICALL Java_com_ys_acs_jni_F4B59CWMP_clear(JNIEnv *env, jobject self, jstring uuid)
{
    printf("clear ");
    print_string(env, uuid);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ys_acs_jni_F4B59CWMP_parse(JNIEnv *env, jobject self, jobjectArray keys,
                                                          jobjectArray values, jstring uuid)
{
    jsize count = (*env)->GetArrayLength(env, keys);
    printf("parse ");
    print_string(env, uuid);
    printf("\n");
    for (jsize i = 0; i < count; i++) {
        jstring key = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        jstring value = i < (*env)->GetArrayLength(env, values)
                ? (jstring) (*env)->GetObjectArrayElement(env, values, i) : NULL;
        print_string(env, key);
        printf("=");
        print_string(env, value);
        printf("\n");
    }
    fflush(stdout);
}

JNIEXPORT jint JNICALL Java_com_ys_acs_jni_F4B59CWMP_uninit(JNIEnv *env, jobject self)
{
    printf("uninit\n");
    fflush(stdout);
    return 0;
}
