/* Stand-in for the app's native library "keys" (not in the project), built by build/keys.sh so
 * that ActivityPincodeSearch can load and run under Robolectric. It holds no key: getGeoCodingApiKey
 * returns an empty string. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_welneren_welneren_pincode_ActivityPincodeSearch_getGeoCodingApiKey(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, "");
}
