// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. The
// session is kept; its data sets aren't read back.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

public class SessionInsertRequest {
    private final Session session;

    private SessionInsertRequest(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public static class Builder {
        private Session session;

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            return this;
        }

        /**
         * A null session is accepted here; the library requires a session to be set.
         */
        public SessionInsertRequest build() {
            return new SessionInsertRequest(session);
        }
    }
}
