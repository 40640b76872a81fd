/*
 * Wraps a single list of CountryInfo entries, which is null until the field is filled.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.CountryInfo;

import java.util.List;

public class CountryInfoResponse {
    private List<CountryInfo> list;

    public List<CountryInfo> getList() {
        return list;
    }
}
