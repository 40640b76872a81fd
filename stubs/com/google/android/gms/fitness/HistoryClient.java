// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.Task;

/** Only sessions are kept (SessionsClient); history requests answer as not signed in. */
public class HistoryClient {
    public Task<Void> deleteData(DataDeleteRequest request) {
        return NotSignedIn.task();
    }
}
