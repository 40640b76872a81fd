/*
 * Empty marker event; only its type carries meaning to subscribers.
 */
package com.belrerio.mema.eventbus;

public class ConnectB1Event {
}
