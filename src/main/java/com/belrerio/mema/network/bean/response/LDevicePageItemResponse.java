/*
 * Describes one data group by its number and the list of entries in it, each LoData entry pairing
 * an int dataNo with a dataName; the list is null until filled.
 */
package com.belrerio.mema.network.bean.response;

import java.util.List;

public class LDevicePageItemResponse {
    private int dataGroupNo;
    private List<LoData> dataGroupList;

    public int getDataGroupNo() {
        return dataGroupNo;
    }

    public List<LoData> getDataGroupList() {
        return dataGroupList;
    }

    public static class LoData {
        private int dataNo;
        private String dataName;

        public int getDataNo() {
            return dataNo;
        }

        public String getDataName() {
            return dataName;
        }
    }
}
