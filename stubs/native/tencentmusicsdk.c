/*
 * Empty stand-in for the native library tencentmusicsdk, which App loads with
 * System.loadLibrary once the SDK status is enabled. The app calls nothing in it, so it holds
 * nothing; the build compiles it to target/native/libtencentmusicsdk.so, on java.library.path.
 */
