/*
 * Holds one route's details as flat values (distance, elevation gain, type codes, moving-time
 * estimate, date strings, a numeric id and a separate string id), plus its athlete and its
 * waypoint list. The two nested static classes model those sub-objects. Each accessor only reads
 * or writes its field; nothing is computed, checked or copied, so a list passed to setWaypoints
 * stays shared with the caller.
 */
package com.belrerio.mema.bean;

import java.util.List;

public class StravaRouteInfo {

    /**
     * Field names keep their snake_case form, and the accessors follow them (getCreated_at,
     * getId_str), so renaming a field changes its accessor name as well.
     */
    private double distance;
    private Athlete athlete;
    private String description;
    private String created_at;
    private double elevation_gain;
    private int type;
    private int estimated_moving_time;
    private boolean starred;
    private String updated_at;
    private int sub_type;
    private String id_str;
    private String name;
    /**
     * The numeric id is a long while the nested Athlete id is an int, so the two are not
     * interchangeable without a cast.
     */
    private long id;
    /**
     * Held as an int, unlike the created and updated dates, which are kept as strings.
     */
    private int timestamp;

    /**
     * Left null until setWaypoints is called; callers must handle a null list as well as an empty
     * one.
     */
    private List<Waypoints> waypoints;

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public Athlete getAthlete() {
        return athlete;
    }

    public void setAthlete(Athlete athlete) {
        this.athlete = athlete;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setElevation_gain(double elevation_gain) {
        this.elevation_gain = elevation_gain;
    }

    public double getElevation_gain() {
        return elevation_gain;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setEstimated_moving_time(int estimated_moving_time) {
        this.estimated_moving_time = estimated_moving_time;
    }

    public int getEstimated_moving_time() {
        return estimated_moving_time;
    }

    public void setWaypoints(List<Waypoints> waypoints) {
        this.waypoints = waypoints;
    }

    public List<Waypoints> getWaypoints() {
        return waypoints;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Uses a get prefix rather than is for a boolean, so tools that expect isStarred will not find
     * this accessor.
     */
    public boolean getStarred() {
        return starred;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setId_str(String id_str) {
        this.id_str = id_str;
    }

    public String getId_str() {
        return id_str;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Only the athlete's int id is modelled; no other athlete data is stored here.
     */
    public static class Athlete {

        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Coordinates are kept as raw strings in latlng and target_latlng; nothing in this class
     * parses or checks them.
     */
    public static class Waypoints {
        private int distance_into_route;
        private String target_latlng;
        private String description;
        private String title;
        private String latlng;
        private List<String> categories;

        public void setDistance_into_route(int distance_into_route) {
            this.distance_into_route = distance_into_route;
        }

        public int getDistance_into_route() {
            return distance_into_route;
        }

        public void setTarget_latlng(String target_latlng) {
            this.target_latlng = target_latlng;
        }

        public String getTarget_latlng() {
            return target_latlng;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * The categories list is reached only through setString and getString; no accessor carries
         * the field's own name.
         */
        public void setString(List<String> categories) {
            this.categories = categories;
        }

        public List<String> getString() {
            return categories;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setLatlng(String latlng) {
            this.latlng = latlng;
        }

        public String getLatlng() {
            return latlng;
        }
    }
}
