package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook app events logger: it prints and keeps each event.
 */
public class AppEventsLogger {
    /** The events logged, in order, as "name {params}". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder(eventName).append(" {");
        for (String key : parameters.keySet()) {
            line.append(line.charAt(line.length() - 1) == '{' ? "" : ", ").append(key).append('=').append(parameters.get(key));
        }
        String event = line.append('}').toString();
        System.out.println("[facebook] event " + event);
        events.add(event);
    }
}
