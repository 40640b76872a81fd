// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library. Each Google
// account's sessions are kept in this process; the same session inserted again is kept once.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SessionsClient {
    /**
     * Static and in memory, so sessions last until the process ends and are shared by every client
     * made for the same account id; the library stores them in the account's Google Fit data.
     */
    private static final Map<String, List<Session>> KEPT = new HashMap<>();

    private final GoogleSignInAccount account;

    SessionsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        if (!signedIn()) {
            return NotSignedIn.task();
        }
        List<Session> found = new ArrayList<>();
        synchronized (KEPT) {
            for (Session s : kept()) {
                // sessions overlapping the interval, of the name if one is asked for
                if (s.getStartTime(TimeUnit.MILLISECONDS) < request.getEndTime(TimeUnit.MILLISECONDS)
                        && s.getEndTime(TimeUnit.MILLISECONDS) > request.getStartTime(TimeUnit.MILLISECONDS)
                        && (request.getSessionName() == null || request.getSessionName().equals(s.getName()))) {
                    found.add(s);
                }
            }
        }
        return Tasks.forResult(new SessionReadResponse(found));
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        if (!signedIn()) {
            return NotSignedIn.task();
        }
        Session session = request.getSession();
        synchronized (KEPT) {
            for (Session s : kept()) {
                if (s.getIdentifier().equals(session.getIdentifier())
                        && s.getStartTime(TimeUnit.MILLISECONDS) == session.getStartTime(TimeUnit.MILLISECONDS)
                        && s.getEndTime(TimeUnit.MILLISECONDS) == session.getEndTime(TimeUnit.MILLISECONDS)) {
                    return Tasks.forResult(null);
                }
            }
            kept().add(session);
        }
        return Tasks.forResult(null);
    }

    private List<Session> kept() {
        return KEPT.computeIfAbsent(account.getId(), id -> new ArrayList<>());
    }

    /** Signed in to Fit: the account has granted the app a Fit scope. */
    private boolean signedIn() {
        if (account == null) {
            return false;
        }
        for (Scope scope : account.getGrantedScopes()) {
            if (scope.getScopeUri().startsWith("https://www.googleapis.com/auth/fitness.")) {
                return true;
            }
        }
        return false;
    }
}
