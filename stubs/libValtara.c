/*
 * Stand-in for libValtara.so, the native game that SDL runs. It is not part of this project, so
 * this library only shows what reaches it: JNI_OnLoad and each native callback of the Java bridges
 * log their name and arguments through android.util.Log under one tag.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define TAG "Valtara"

static void log_line(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Appends text, then a Java string or null, to out. */
static void append(JNIEnv *env, char *out, size_t size, const char *text, jstring value) {
    strncat(out, text, size - strlen(out) - 1);
    if (value == NULL) {
        strncat(out, "null", size - strlen(out) - 1);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    strncat(out, chars, size - strlen(out) - 1);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    log_line(env, "JNI_OnLoad: libValtara loaded");
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_org_valtara_iap_IapBridge_nativeOnReadyChanged(
        JNIEnv *env, jclass cls, jboolean ready, jboolean setupError) {
    char line[64];
    snprintf(line, sizeof line, "nativeOnReadyChanged(%s, %s)",
             ready ? "true" : "false", setupError ? "true" : "false");
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_org_valtara_iap_IapBridge_nativeOnProductKnown(
        JNIEnv *env, jclass cls, jstring productId, jstring priceText) {
    char line[1024] = "nativeOnProductKnown";
    append(env, line, sizeof line, "(", productId);
    append(env, line, sizeof line, ", ", priceText);
    strncat(line, ")", sizeof line - strlen(line) - 1);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_org_valtara_iap_IapBridge_nativeOnPurchaseEvent(
        JNIEnv *env, jclass cls, jint type, jstring purchaseToken, jstring productId, jstring error) {
    char line[2048];
    snprintf(line, sizeof line, "nativeOnPurchaseEvent(%d", (int) type);
    append(env, line, sizeof line, ", ", purchaseToken);
    append(env, line, sizeof line, ", ", productId);
    append(env, line, sizeof line, ", ", error);
    strncat(line, ")", sizeof line - strlen(line) - 1);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_org_valtara_pgs_PGSBridge_nativeOnInit(
        JNIEnv *env, jclass cls, jboolean success) {
    log_line(env, success ? "nativeOnInit(true)" : "nativeOnInit(false)");
}

JNIEXPORT void JNICALL Java_org_valtara_pgs_PGSBridge_nativeOnLoad(
        JNIEnv *env, jclass cls, jbyteArray data, jlong requestId) {
    char line[4096] = "nativeOnLoad(";
    if (data == NULL) {
        strcat(line, "null");
    } else {
        /* The bytes are shown as their text, cut to fit the line. */
        size_t start = strlen(line);
        size_t length = (size_t) (*env)->GetArrayLength(env, data);
        size_t shown = length < sizeof line - start - 32 ? length : sizeof line - start - 32;
        (*env)->GetByteArrayRegion(env, data, 0, (jsize) shown, (jbyte *) (line + start));
        line[start + shown] = '\0';
    }
    snprintf(line + strlen(line), sizeof line - strlen(line), ", %lld)", (long long) requestId);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_org_valtara_pgs_PGSBridge_nativeOnList(
        JNIEnv *env, jclass cls, jobjectArray ids, jlong requestId) {
    char line[4096] = "nativeOnList(";
    if (ids == NULL) {
        strcat(line, "null");
    } else {
        /* The names are joined with commas inside brackets. */
        jsize count = (*env)->GetArrayLength(env, ids);
        for (jsize i = 0; i < count; i++) {
            jstring id = (jstring) (*env)->GetObjectArrayElement(env, ids, i);
            append(env, line, sizeof line, i == 0 ? "[" : ",", id);
            (*env)->DeleteLocalRef(env, id);
        }
        strncat(line, count == 0 ? "[]" : "]", sizeof line - strlen(line) - 1);
    }
    snprintf(line + strlen(line), sizeof line - strlen(line), ", %lld)", (long long) requestId);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_org_valtara_webview_ValtaraWebView_nativeOnMessage(
        JNIEnv *env, jclass cls, jstring data) {
    char line[4096] = "nativeOnMessage";
    append(env, line, sizeof line, "(", data);
    strncat(line, ")", sizeof line - strlen(line) - 1);
    log_line(env, line);
}
