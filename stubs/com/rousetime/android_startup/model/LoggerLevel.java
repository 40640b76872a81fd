// Stand-in for the android-startup library (com.rousetime.android_startup), not the library itself.
package com.rousetime.android_startup.model;

public enum LoggerLevel {
    NONE, ERROR, DEBUG
}
