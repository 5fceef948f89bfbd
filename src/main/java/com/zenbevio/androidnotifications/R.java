package com.zenbevio.androidnotifications;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int icon_0 = 0x7f08010a;
        public static final int icon_1 = 0x7f08010b;
    }
}
