package com.facebook.appevents;

/**
 * Stand-in for the Facebook app events' names.
 */
public class AppEventsConstants {
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "achieved_level";
    public static final String EVENT_PARAM_LEVEL = "level";
}
