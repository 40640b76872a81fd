// Stand-in for the android-startup library (com.rousetime.android_startup), not the library itself.
package com.rousetime.android_startup.model;

public class StartupConfig {
    private final LoggerLevel loggerLevel;

    private StartupConfig(LoggerLevel loggerLevel) {
        this.loggerLevel = loggerLevel;
    }

    public LoggerLevel getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * Only the logger level is kept; the library's builder also sets a wait timeout and a
     * listener.
     */
    public static class Builder {
        private LoggerLevel loggerLevel = LoggerLevel.NONE;

        public Builder setLoggerLevel(LoggerLevel loggerLevel) {
            this.loggerLevel = loggerLevel;
            return this;
        }

        public StartupConfig build() {
            return new StartupConfig(loggerLevel);
        }
    }
}
