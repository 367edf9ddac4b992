/* Stand-in for the game's libFishBuffer, the packet codec between client and server. makeOnce and
 * receivedOnce leave the bytes unchanged, getKey writes 0, and the rest keep no state. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_fs_game_tools_FishBuffer_getKey(JNIEnv *env, jclass c, jbyteArray buffer, jint pos) {
    jbyte zero = 0;
    (*env)->SetByteArrayRegion(env, buffer, pos, 1, &zero);
}

JNIEXPORT void JNICALL Java_com_fs_game_tools_FishBuffer_fishBufferInit(JNIEnv *env, jclass c, jstring keyFile) {
}

JNIEXPORT void JNICALL Java_com_fs_game_tools_FishBuffer_makeOnce(JNIEnv *env, jclass c, jbyteArray b, jint off, jint len) {
}

JNIEXPORT void JNICALL Java_com_fs_game_tools_FishBuffer_receivedOnce(JNIEnv *env, jclass c, jbyteArray b, jint off, jint len) {
}

JNIEXPORT void JNICALL Java_com_fs_game_tools_FishBuffer_releaseFishBuffer(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL Java_com_fs_game_tools_FishBuffer_check(JNIEnv *env, jclass c, jint version, jint cmdId) {
}
