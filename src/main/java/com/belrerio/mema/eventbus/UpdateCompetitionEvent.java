/*
 * Empty marker event carrying no data beyond its type.
 */
package com.belrerio.mema.eventbus;

public class UpdateCompetitionEvent {
}
