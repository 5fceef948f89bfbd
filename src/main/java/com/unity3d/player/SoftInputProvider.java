package com.unity3d.player;

// The soft input mode the app is set to: the engine sets it; 1, the native input, by default.
final class SoftInputProvider {
    private static int mode = 1;

    static int inputMode() {
        return mode;
    }

    static void setInputMode(int inputMode) {
        mode = inputMode;
    }
}
