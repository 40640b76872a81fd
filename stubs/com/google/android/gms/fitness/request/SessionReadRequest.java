// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Only the
// selection of sessions is kept; data sets aren't read back.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class SessionReadRequest {
    private final long startMillis;
    private final long endMillis;
    private final String sessionName;

    private SessionReadRequest(Builder b) {
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        sessionName = b.sessionName;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public String getSessionName() {
        return sessionName;
    }

    public static class Builder {
        private long startMillis;
        private long endMillis;
        private String sessionName;

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder read(DataType dataType) {
            return this;
        }

        public Builder setSessionName(String sessionName) {
            this.sessionName = sessionName;
            return this;
        }

        /**
         * Builds with any interval, even none, where the library requires a start after zero and
         * an end after the start.
         */
        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
