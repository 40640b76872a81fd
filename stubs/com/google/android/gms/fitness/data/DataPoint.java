// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Data sets
// are only built here; the stand-in service keeps the sessions they are inserted with.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class DataPoint {

    public static Builder builder(DataSource dataSource) {
        return new Builder();
    }

    public static class Builder {
        /**
         * The value is ignored here, so points carry no fields; the library stores it in the
         * point.
         */
        public Builder setField(Field field, float value) {
            return this;
        }

        public Builder setTimestamp(long timestamp, TimeUnit unit) {
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            return this;
        }

        public DataPoint build() {
            return new DataPoint();
        }
    }
}
