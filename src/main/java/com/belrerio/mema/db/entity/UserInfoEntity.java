/*
 * Mutable bean carrying one user's profile and preferences: identity and session, personal
 * details, units, location, social counts, level and points, map and chart display choices,
 * privacy fields, device flags and region names. The 51-argument positional constructor sets every
 * field except usingPendant, in declaration order. Because it has long runs of int and String
 * parameters, a misplaced argument compiles silently and lands in the wrong field. Setters store
 * values without validation, so consumers must check the String and Integer fields for null
 * themselves.
 */
package com.belrerio.mema.db.entity;

public class UserInfoEntity {
    /**
     * id is a nullable Long, while userId is a primitive long that reads 0 when never set. The two
     * cannot be used the same way to test for a missing value.
     */
    private Long id;
    private long userId;
    /**
     * session is stored as an opaque String and returned unchanged; this class neither creates nor
     * checks it.
     */
    private String session;
    private int userCode;
    private int regType;
    private String nickname;
    private String headUrl;
    private int gender;
    private int height;
    private int weight;
    /**
     * birthday is a String rather than a date type, and no format is parsed or checked here.
     */
    private String birthday;
    /**
     * mail and phone are plain Strings passed through unchanged, with no format validation here.
     */
    private String mail;
    private String phone;
    /**
     * unit and unitTemperature are separate ints: changing one does not affect the other, and no
     * allowed values are enforced.
     */
    private int unit;
    private String country;
    /**
     * countryId is an int that defaults to 0, unlike the nullable Integer provinceId, cityId and
     * countyId further down. A missing country therefore cannot be told apart from id 0.
     */
    private int countryId;
    private String nationalFlag;
    private int unitTemperature;
    private String backgroundUrl;
    /**
     * followStatus, followers and following are independent ints. Nothing recalculates the counts
     * when followStatus changes, and negative values are accepted.
     */
    private int followStatus;
    private int followers;
    private int following;
    /**
     * level and levelIntegral are stored separately with no link between them here, so updating
     * the points does not update the level.
     */
    private int level;
    private int levelIntegral;
    /**
     * pendantUrl is a stored String, while usingPendant is a separate int that the constructor
     * never sets. This class does not keep the two in sync.
     */
    private String pendantUrl;
    /**
     * shopIntegral is kept apart from levelIntegral; changing one leaves the other as it was.
     */
    private int shopIntegral;
    /**
     * curMapStyle is a String, while routeMapStyle and routeMapBoxStyle are ints, so the map style
     * fields are not interchangeable despite their similar names.
     */
    private String curMapStyle;
    private int curMapFace;
    /**
     * The accessor names follow this field name exactly, underscores included:
     * getSensor_type_group and setSensor_type_group.
     */
    private String sensor_type_group;
    private int routeMapStyle;
    private int routeMapBoxStyle;
    private int routeMapFace;
    /**
     * startRideDate is a String, while createDate below is a long, so the two date fields cannot
     * be compared directly.
     */
    private String startRideDate;
    /**
     * privacyState and privacyType are separate ints next to each other in the constructor, so
     * swapping them compiles unnoticed.
     */
    private int privacyState;
    private int privacyType;
    private String nationalName;
    private String medalUrl;
    /**
     * createDate is a primitive long with no unit checked, and it is 0 after the no-arg
     * constructor.
     */
    private long createDate;
    /**
     * chartType and posState are adjacent ints in the constructor, and any value is stored as
     * given.
     */
    private int chartType;
    private int posState;
    /**
     * certifiUrl, like medalUrl, is a String stored as given; this class does not check that it is
     * a URL.
     */
    private String certifiUrl;
    private int recordLineType;
    /**
     * The two device flags are primitive booleans, so false also means never set. Their getters
     * use the get prefix rather than is.
     */
    private boolean hasBandEBikeDev;
    private boolean hasBandNavDev;
    /**
     * giveSum is a plain int counter, and its setter has no overflow or negative check.
     */
    private int giveSum;
    /**
     * provinceId, cityId and countyId are boxed Integers and can be null; unboxing a null one into
     * an int throws NullPointerException.
     */
    private Integer provinceId;
    /**
     * Each region name is stored separately from its id. Setting an id does not fill or clear the
     * matching name, so callers must keep each pair consistent.
     */
    private String provinceName;
    private Integer cityId;
    private String cityName;
    private Integer countyId;
    private String countyName;
    // Not a column of the table: kept in memory only.
    private int usingPendant;

    /**
     * Takes every field except usingPendant in declaration order. usingPendant is therefore 0
     * after this call and can only be set through setUsingPendant.
     */
    public UserInfoEntity(Long id, long userId, String session, int userCode, int regType, String nickname, String headUrl, int gender, int height, int weight, String birthday, String mail, String phone, int unit, String country, int countryId, String nationalFlag, int unitTemperature, String backgroundUrl, int followStatus, int followers, int following, int level, int levelIntegral, String pendantUrl, int shopIntegral, String curMapStyle, int curMapFace, String sensor_type_group, int routeMapStyle, int routeMapBoxStyle, int routeMapFace, String startRideDate, int privacyState, int privacyType, String nationalName, String medalUrl, long createDate, int chartType, int posState, String certifiUrl, int recordLineType, boolean hasBandEBikeDev, boolean hasBandNavDev, int giveSum, Integer provinceId, String provinceName, Integer cityId, String cityName, Integer countyId, String countyName) {
        this.id = id;
        this.userId = userId;
        this.session = session;
        this.userCode = userCode;
        this.regType = regType;
        this.nickname = nickname;
        this.headUrl = headUrl;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.birthday = birthday;
        this.mail = mail;
        this.phone = phone;
        this.unit = unit;
        this.country = country;
        this.countryId = countryId;
        this.nationalFlag = nationalFlag;
        this.unitTemperature = unitTemperature;
        this.backgroundUrl = backgroundUrl;
        this.followStatus = followStatus;
        this.followers = followers;
        this.following = following;
        this.level = level;
        this.levelIntegral = levelIntegral;
        this.pendantUrl = pendantUrl;
        this.shopIntegral = shopIntegral;
        this.curMapStyle = curMapStyle;
        this.curMapFace = curMapFace;
        this.sensor_type_group = sensor_type_group;
        this.routeMapStyle = routeMapStyle;
        this.routeMapBoxStyle = routeMapBoxStyle;
        this.routeMapFace = routeMapFace;
        this.startRideDate = startRideDate;
        this.privacyState = privacyState;
        this.privacyType = privacyType;
        this.nationalName = nationalName;
        this.medalUrl = medalUrl;
        this.createDate = createDate;
        this.chartType = chartType;
        this.posState = posState;
        this.certifiUrl = certifiUrl;
        this.recordLineType = recordLineType;
        this.hasBandEBikeDev = hasBandEBikeDev;
        this.hasBandNavDev = hasBandNavDev;
        this.giveSum = giveSum;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.countyId = countyId;
        this.countyName = countyName;
    }

    /**
     * Leaves every field at its Java default: null for Long, Integer and String, 0 for ints and
     * longs, and false for booleans.
     */
    public UserInfoEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSession() {
        return this.session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getUserCode() {
        return this.userCode;
    }

    public void setUserCode(int userCode) {
        this.userCode = userCode;
    }

    public int getRegType() {
        return this.regType;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadUrl() {
        return this.headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMail() {
        return this.mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUnit() {
        return this.unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getCountryId() {
        return this.countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getNationalFlag() {
        return this.nationalFlag;
    }

    public void setNationalFlag(String nationalFlag) {
        this.nationalFlag = nationalFlag;
    }

    public int getUnitTemperature() {
        return this.unitTemperature;
    }

    public void setUnitTemperature(int unitTemperature) {
        this.unitTemperature = unitTemperature;
    }

    public String getBackgroundUrl() {
        return this.backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getFollowStatus() {
        return this.followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public int getFollowers() {
        return this.followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowing() {
        return this.following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelIntegral() {
        return this.levelIntegral;
    }

    public void setLevelIntegral(int levelIntegral) {
        this.levelIntegral = levelIntegral;
    }

    public String getPendantUrl() {
        return this.pendantUrl;
    }

    public void setPendantUrl(String pendantUrl) {
        this.pendantUrl = pendantUrl;
    }

    public int getShopIntegral() {
        return this.shopIntegral;
    }

    public void setShopIntegral(int shopIntegral) {
        this.shopIntegral = shopIntegral;
    }

    public String getCurMapStyle() {
        return this.curMapStyle;
    }

    public void setCurMapStyle(String curMapStyle) {
        this.curMapStyle = curMapStyle;
    }

    public int getCurMapFace() {
        return this.curMapFace;
    }

    public void setCurMapFace(int curMapFace) {
        this.curMapFace = curMapFace;
    }

    public String getSensor_type_group() {
        return this.sensor_type_group;
    }

    public void setSensor_type_group(String sensor_type_group) {
        this.sensor_type_group = sensor_type_group;
    }

    public int getRouteMapStyle() {
        return this.routeMapStyle;
    }

    public void setRouteMapStyle(int routeMapStyle) {
        this.routeMapStyle = routeMapStyle;
    }

    public int getRouteMapBoxStyle() {
        return this.routeMapBoxStyle;
    }

    public void setRouteMapBoxStyle(int routeMapBoxStyle) {
        this.routeMapBoxStyle = routeMapBoxStyle;
    }

    public int getRouteMapFace() {
        return this.routeMapFace;
    }

    public void setRouteMapFace(int routeMapFace) {
        this.routeMapFace = routeMapFace;
    }

    public String getStartRideDate() {
        return this.startRideDate;
    }

    public void setStartRideDate(String startRideDate) {
        this.startRideDate = startRideDate;
    }

    public int getPrivacyState() {
        return this.privacyState;
    }

    public void setPrivacyState(int privacyState) {
        this.privacyState = privacyState;
    }

    public int getPrivacyType() {
        return this.privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public String getNationalName() {
        return this.nationalName;
    }

    public void setNationalName(String nationalName) {
        this.nationalName = nationalName;
    }

    public String getMedalUrl() {
        return this.medalUrl;
    }

    public void setMedalUrl(String medalUrl) {
        this.medalUrl = medalUrl;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getChartType() {
        return this.chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public int getPosState() {
        return this.posState;
    }

    public void setPosState(int posState) {
        this.posState = posState;
    }

    public String getCertifiUrl() {
        return this.certifiUrl;
    }

    public void setCertifiUrl(String certifiUrl) {
        this.certifiUrl = certifiUrl;
    }

    public int getRecordLineType() {
        return this.recordLineType;
    }

    public void setRecordLineType(int recordLineType) {
        this.recordLineType = recordLineType;
    }

    public boolean getHasBandEBikeDev() {
        return this.hasBandEBikeDev;
    }

    public void setHasBandEBikeDev(boolean hasBandEBikeDev) {
        this.hasBandEBikeDev = hasBandEBikeDev;
    }

    public boolean getHasBandNavDev() {
        return this.hasBandNavDev;
    }

    public void setHasBandNavDev(boolean hasBandNavDev) {
        this.hasBandNavDev = hasBandNavDev;
    }

    public int getGiveSum() {
        return this.giveSum;
    }

    public void setGiveSum(int giveSum) {
        this.giveSum = giveSum;
    }

    /**
     * May return null, so callers that assign the result to an int must check it first.
     */
    public Integer getProvinceId() {
        return this.provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return this.provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public Integer getCityId() {
        return this.cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Integer getCountyId() {
        return this.countyId;
    }

    public void setCountyId(Integer countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return this.countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    /**
     * Returns 0 unless setUsingPendant was called, since neither constructor assigns this field.
     */
    public int getUsingPendant() {
        return this.usingPendant;
    }

    public void setUsingPendant(int usingPendant) {
        this.usingPendant = usingPendant;
    }
}
