// Stand-in for play-services-fitness (com.google.android.gms.fitness), not the library.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

final class NotSignedIn {
    /**
     * Fails at once; the real clients send the request instead.
     */
    static <T> Task<T> task() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
