/*
 * Holds a three-level place tree that is read-only from Java: the outer object is a province,
 * getCityList gives its CityInfo entries, and each CityInfo's getCountyList gives AreaInfo
 * entries. The class has only getters, so all values come from outside these methods. Any level
 * that was never filled returns null.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class PACInfo {
    private String adcode;
    private List<CityInfo> cityList;
    private String first;
    private long id;
    private String provName;

    public String getAdcode() {
        return adcode;
    }

    /**
     * Returns the stored list itself, or null, so callers that walk down to counties must check it
     * at each level.
     */
    public List<CityInfo> getCityList() {
        return cityList;
    }

    public String getFirst() {
        return first;
    }

    public long getId() {
        return id;
    }

    public String getProvName() {
        return provName;
    }

    /**
     * The lowest level of the tree, reached through CityInfo.getCountyList. It has no list of its
     * own.
     */
    public static class AreaInfo {
        private String adcode;
        private String countyName;
        private String first;
        private long id;

        public String getAdcode() {
            return adcode;
        }

        public String getCountyName() {
            return countyName;
        }

        public String getFirst() {
            return first;
        }

        public long getId() {
            return id;
        }
    }

    /**
     * The middle level: each city keeps its own countyList of AreaInfo entries.
     */
    public static class CityInfo {
        private String adcode;
        private String cityName;
        private List<AreaInfo> countyList;
        private String first;
        private long id;

        public String getAdcode() {
            return adcode;
        }

        public String getCityName() {
            return cityName;
        }

        public List<AreaInfo> getCountyList() {
            return countyList;
        }

        public String getFirst() {
            return first;
        }

        public long getId() {
            return id;
        }
    }
}
