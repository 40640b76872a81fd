/*
 * Robolectric shadow that answers InetAddresses.isNumericAddress by the text's form alone, with no
 * lookup of host names.
 */
package com.belrerio.mema;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's InetAddresses.isNumericAddress resolves host names, so the OSS SDK takes its endpoint
 * for an IP address and refuses it over https; as on a device, only a literal address is numeric.
 */
@Implements(InetAddresses.class)
public class HostShadows {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[\\d.]+|.*:.*");
    }
}
