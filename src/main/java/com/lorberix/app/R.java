package com.lorberix.app;

public final class R {
    public static final class string {
        public static final int app_name = 2131099704;
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131231008;
    }
}
