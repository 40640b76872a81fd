// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library.
// No Google Fit service is here: the sessions an account inserts are kept in this process, and a
// request with an account that hasn't granted Fit access fails as not signed in.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(account);
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        // Both arguments are ignored here, so every history client is the same; the library binds
        // each client to the account it is given.
        return new HistoryClient();
    }
}
