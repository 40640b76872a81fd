/*
 * Mutable bean holding one record tied to a team by teamId: name, cover, label, description, route
 * reference, contact details, count, meeting address and four time strings for the sign-up and
 * activity windows. It carries no logic, and each getter returns exactly what the constructor or
 * setter stored. The seventeen-argument constructor is positional, and its runs of String
 * parameters mean a swapped pair still compiles, so callers must keep the declared order.
 */
package com.belrerio.mema.db.entity;

public class TeamAtInfoEntity {
    private Long id;
    private long teamId;
    private String name;
    private String cover;
    private String label;
    private String desc;
    /**
     * This routeId is an int, while RouteInfoEntity.routeId is a nullable Long. Copying from one
     * to the other needs unboxing and a narrowing cast, which throws on null and loses high bits
     * for ids above Integer.MAX_VALUE.
     */
    private int routeId;
    /**
     * routeNo and routePic are stored as separate copies next to routeId, and nothing here keeps
     * them in step with the route they name.
     */
    private String routeNo;
    private String routePic;
    private String contact;
    private String contactPhone;
    /**
     * Plain int with no bounds: the setter accepts negative values, and the no-arg constructor
     * leaves it at 0.
     */
    private int count;
    private String meetingAddress;
    /**
     * All four times are unparsed Strings. Nothing checks their format or that a start comes
     * before its end, so callers must enforce any ordering rule.
     */
    private String startSignUpTime;
    private String endSignUpTime;
    /**
     * The constructor order is startSignUpTime, endSignUpTime, startActivityTime, endActivityTime.
     * Passing them out of order compiles and silently mislabels the windows.
     */
    private String startActivityTime;
    private String endActivityTime;

    public TeamAtInfoEntity(Long id, long teamId, String name, String cover, String label, String desc, int routeId, String routeNo, String routePic, String contact, String contactPhone, int count, String meetingAddress, String startSignUpTime, String endSignUpTime, String startActivityTime, String endActivityTime) {
        this.id = id;
        this.teamId = teamId;
        this.name = name;
        this.cover = cover;
        this.label = label;
        this.desc = desc;
        this.routeId = routeId;
        this.routeNo = routeNo;
        this.routePic = routePic;
        this.contact = contact;
        this.contactPhone = contactPhone;
        this.count = count;
        this.meetingAddress = meetingAddress;
        this.startSignUpTime = startSignUpTime;
        this.endSignUpTime = endSignUpTime;
        this.startActivityTime = startActivityTime;
        this.endActivityTime = endActivityTime;
    }

    public TeamAtInfoEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTeamId() {
        return this.teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getRouteId() {
        return this.routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteNo() {
        return this.routeNo;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public String getRoutePic() {
        return this.routePic;
    }

    public void setRoutePic(String routePic) {
        this.routePic = routePic;
    }

    public String getContact() {
        return this.contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactPhone() {
        return this.contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMeetingAddress() {
        return this.meetingAddress;
    }

    public void setMeetingAddress(String meetingAddress) {
        this.meetingAddress = meetingAddress;
    }

    public String getStartSignUpTime() {
        return this.startSignUpTime;
    }

    public void setStartSignUpTime(String startSignUpTime) {
        this.startSignUpTime = startSignUpTime;
    }

    public String getEndSignUpTime() {
        return this.endSignUpTime;
    }

    public void setEndSignUpTime(String endSignUpTime) {
        this.endSignUpTime = endSignUpTime;
    }

    public String getStartActivityTime() {
        return this.startActivityTime;
    }

    public void setStartActivityTime(String startActivityTime) {
        this.startActivityTime = startActivityTime;
    }

    public String getEndActivityTime() {
        return this.endActivityTime;
    }

    public void setEndActivityTime(String endActivityTime) {
        this.endActivityTime = endActivityTime;
    }
}
