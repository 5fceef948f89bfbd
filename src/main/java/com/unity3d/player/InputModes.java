package com.unity3d.player;

final class InputModes {
    // 2 is the fallback; every other mode is the native input, 1.
    static int modeOf(int mode) {
        return mode == 2 ? 2 : 1;
    }
}
