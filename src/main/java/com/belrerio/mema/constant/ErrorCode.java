/*
 * Numeric error codes for FIT files: duplicate file, zero distance, zero time.
 */
package com.belrerio.mema.constant;

public interface ErrorCode {
    int fit_already_exists = 991;
    int fit_distant_zero = 130000;
    int fit_time_zero = 130001;
}
