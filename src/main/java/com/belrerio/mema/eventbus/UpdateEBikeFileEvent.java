/*
 * Has no fields, so an instance signals only through its type.
 */
package com.belrerio.mema.eventbus;

public class UpdateEBikeFileEvent {
}
