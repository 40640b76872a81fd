// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Requests
// are only built here; the service that would take them answers as not signed in.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {

    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setIdentifier(String identifier) {
            return this;
        }

        public Builder setActivity(String activity) {
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }
}
