/* Stand-in for the app's native library libcamerapp, which the first commit does not hold:
 * FunnyCameraApp loads it at start and calls initApp(), which here does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_valsadex_funny_main_ui_FunnyCameraApp_initApp(JNIEnv *env, jclass cls) {
}
