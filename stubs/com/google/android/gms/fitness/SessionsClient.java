// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;

public class SessionsClient {
    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        return NotSignedIn.task();
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        return NotSignedIn.task();
    }
}
