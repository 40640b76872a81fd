// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Data sets
// are only built here; the stand-in service keeps the sessions they are inserted with.
package com.google.android.gms.fitness.data;

import android.content.Context;

public class DataSource {
    public static final int TYPE_RAW = 0;

    public static class Builder {
        public Builder setAppPackageName(Context context) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            return this;
        }

        public Builder setStreamName(String streamName) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        /**
         * Builds with nothing set, where the library fails unless a data type was given.
         */
        public DataSource build() {
            return new DataSource();
        }
    }
}
