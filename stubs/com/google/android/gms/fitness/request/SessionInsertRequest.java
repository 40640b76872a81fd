// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Requests
// are only built here; the service that would take them answers as not signed in.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

public class SessionInsertRequest {

    public static class Builder {
        public Builder setSession(Session session) {
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            return this;
        }

        public SessionInsertRequest build() {
            return new SessionInsertRequest();
        }
    }
}
