package com.unity3d.player;

/**
 * The known soft input modes.
 */
final class InputModes {
    // 2 is the fallback; every other value is the native input, 1.
    static int modeOf(int mode) {
        return mode == 2 ? 2 : 1;
    }
}
