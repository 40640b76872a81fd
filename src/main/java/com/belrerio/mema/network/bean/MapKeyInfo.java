/*
 * Read-only holder of one mapKey String, null unless filled by reflection.
 */
package com.belrerio.mema.network.bean;

public class MapKeyInfo {
    private String mapKey;

    public String getMapKey() {
        return mapKey;
    }
}
