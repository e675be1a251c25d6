package com.zalvotec.debug;

/** Class with resources used by Debug
*/
public final class	R{
    private R() {}
    public static final class array {
        private array() {}
        public static final int test_devices=2130903049;
    }

    public static final class string{
        private string(){}
        public static final int debug_call_location =2131689846;
    }
}
