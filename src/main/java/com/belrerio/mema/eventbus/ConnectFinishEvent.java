/*
 * Empty marker event with no data; subscribers react to its type.
 */
package com.belrerio.mema.eventbus;

public class ConnectFinishEvent {
}
