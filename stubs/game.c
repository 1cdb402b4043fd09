/*
 * Stand-in for libgame.so, the Cocos2d-x engine and the game's native code, which are not part of
 * this project. It is empty: Texas only needs System.loadLibrary("game") to find it.
 */
