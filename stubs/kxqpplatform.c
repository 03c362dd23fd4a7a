/*
 * Stand-in for libkxqpplatform.so, the platform's native core, which is not in this tree.
 * It is not the engine: it gives a plain body only to the natives that the library loading,
 * the proxy map and the hosting code call, and each body calls nothing but the Java classes'
 * own members or returns what they already hold. Every other native of the platform has no body here.
 */
#include <jni.h>

#define PKG(name) Java_com_galtenor_kxqp_platform_gameplugin_##name

/* ApplicationProxy.nativeOnLoad(String jarPath, String dexPath): the core has nothing to set up. */
JNIEXPORT void JNICALL PKG(ApplicationProxy_nativeOnLoad)(JNIEnv *env, jclass cls, jstring jarPath, jstring dexPath)
{
}

/* GamePluginApplication.c(): the plugin's Application is this one. */
JNIEXPORT jobject JNICALL PKG(GamePluginApplication_c__)(JNIEnv *env, jobject self)
{
    return self;
}

/* GamePluginApplication.a(Context, String): installs nothing into the context. */
JNIEXPORT void JNICALL PKG(GamePluginApplication_a__Landroid_content_Context_2Ljava_lang_String_2)(JNIEnv *env, jclass cls,
        jobject context, jstring name)
{
}

/* GamePluginApplication.a(Resources, ActivityInfo): no stub activity is a redirect one. */
JNIEXPORT jboolean JNICALL PKG(GamePluginApplication_a__Landroid_content_res_Resources_2Landroid_content_pm_ActivityInfo_2)(
        JNIEnv *env, jclass cls, jobject resources, jobject info)
{
    return JNI_FALSE;
}

/* ApplicationProxy.a(Context, Intent): restarts nothing. */
JNIEXPORT void JNICALL PKG(ApplicationProxy_a__Landroid_content_Context_2Landroid_content_Intent_2)(JNIEnv *env, jobject self,
        jobject context, jobject intent)
{
}

/*
 * ActivityPool.a(ActivityInfo, Intent): the pool's own free slot for the activity's launch mode
 * (not a redirect bucket), else its default proxy class.
 */
JNIEXPORT jclass JNICALL PKG(ActivityPool_a__Landroid_content_pm_ActivityInfo_2Landroid_content_Intent_2)(JNIEnv *env,
        jobject self, jobject info, jobject intent)
{
    jclass poolClass = (*env)->GetObjectClass(env, self);
    jclass infoClass = (*env)->GetObjectClass(env, info);
    jint launchMode = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "launchMode", "I"));
    jmethodID assign = (*env)->GetMethodID(env, poolClass, "assignActivityClass",
            "(Landroid/content/pm/ActivityInfo;IZ)Ljava/lang/Class;");
    jobject proxy = (*env)->CallObjectMethod(env, self, assign, info, launchMode, JNI_FALSE);
    if ((*env)->ExceptionCheck(env) || proxy != NULL) {
        return proxy;
    }
    return (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, poolClass, "singleTopClass", "Ljava/lang/Class;"));
}
