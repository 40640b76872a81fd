// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Requests
// are only built here; the service that would take them answers as not signed in.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class SessionReadRequest {

    public static class Builder {
        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            return this;
        }

        public Builder read(DataType dataType) {
            return this;
        }

        public Builder setSessionName(String sessionName) {
            return this;
        }

        public SessionReadRequest build() {
            return new SessionReadRequest();
        }
    }
}
