/*
 * Tours sit one level down inside the nested Embedded object, so get_embedded() must be non-null
 * before getTours() is chained onto it, or the chain throws a NullPointerException.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.bean.KomootRoute;

import java.util.List;

public class KomootResponse {
    private Embedded _embedded;

    public Embedded get_embedded() {
        return _embedded;
    }

    public static class Embedded {
        private List<KomootRoute> tours;

        public List<KomootRoute> getTours() {
            return tours;
        }
    }
}
