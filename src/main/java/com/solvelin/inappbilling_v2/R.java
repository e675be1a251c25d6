package com.solvelin.inappbilling_v2;

public final class R {
    private R() { }

    /** Reference to all string resources defined in this library project */
    public static final class string {
        private string() { }

        public static final int debug_call_location = 2131689846;
    }

    public static final class array {
        private array() { }
        public static final int test_devices = 2130903049;
    }
}
