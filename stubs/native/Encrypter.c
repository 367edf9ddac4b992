/* Stand-in for the game's libEncrypter, the at-rest codec of its stored resources. It decodes
 * nothing: once() returns its input unchanged, and the files this project ships are stored plain. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_fs_game_tools_Encrypter_once(JNIEnv *env, jclass c, jbyteArray source) {
    return source;
}
