/*
 * Holds the current user's profile record in one shared instance, gives its fields to callers with
 * fixed fallback values when no record is loaded, and writes every change back through
 * DbUtils.saveUser. setUserInfoEntity installs a record, copies it, its user id and its session
 * into static fields of Constant, and then saves it. Each setter changes the held entity in place
 * and then calls updateUserInfoEntity, so every single field change saves the whole entity. When
 * no entity is held, getters return 0, false, an empty string, 1 for gender, or null for the
 * province, city and county fields. The logout flag is separate state that no entity method reads
 * or changes.
 */
package com.belrerio.mema.utils;

import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.UserInfoEntity;

import java.io.File;

/**
 * 用户信息辅助类
 * 用于获取APP中常用的数据
 * 功能:
 * 提供所需用户信息数据
 */
public class UserInfoHelper {

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the one instance, only
     * on the first getInstance call, and class initialization runs once even under concurrent
     * first calls.
     */
    private static class SingletonHolder {
        private static final UserInfoHelper instance = new UserInfoHelper();
    }

    /**
     * Every call returns the same instance, so all callers share one entity and one logout flag.
     */
    public static UserInfoHelper getInstance() {
        return UserInfoHelper.SingletonHolder.instance;
    }

    /**
     * Plain in-memory flag with no default beyond false; it is not saved to the database and is
     * not reset by setUserInfoEntity.
     */
    private boolean isLogout;

    public boolean isLogout() {
        return isLogout;
    }

    /**
     * Only records the flag; it does not clear the held entity or the Constant copies.
     */
    public void setLogout(boolean logout) {
        isLogout = logout;
    }

    /**
     * Null until setUserInfoEntity is called, which is why every accessor below checks it before
     * delegating.
     */
    private UserInfoEntity userInfoEntity;

    /**
     * Returns an empty string rather than null when no user is loaded.
     */
    public String getBackgroundUrl() {
        if (userInfoEntity != null) {
            return userInfoEntity.getBackgroundUrl();
        }
        return "";
    }

    /**
     * With no entity loaded, the URL is kept nowhere, but updateUserInfoEntity still runs and
     * passes null to DbUtils.saveUser; the same pattern applies to every setter in this class.
     */
    public void setBackgroundUrl(String url) {
        if (userInfoEntity != null) {
            userInfoEntity.setBackgroundUrl(url);
        }
        updateUserInfoEntity();
    }

    /**
     * Returns the live object, not a copy; changes made through it are seen by every getter here,
     * but they reach the database only after updateUserInfoEntity is called.
     */
    public UserInfoEntity getUserInfoEntity() {
        return userInfoEntity;
    }

    /**
     * The field must be assigned first, because getUserId and getSession read it; passing null
     * sets Constant.userId to 0 and Constant.session to "" and still calls saveUser with null.
     */
    public void setUserInfoEntity(UserInfoEntity userInfoEntity) {
        this.userInfoEntity = userInfoEntity;
        // Constant.userInfoEntityBase shares this reference, so later in-place setter changes show
        // through it, while userId and session below are copied values that stay as they are now
        // until setUserInfoEntity runs again.
        Constant.userInfoEntityBase = userInfoEntity;
        Constant.userId = getUserId();
        Constant.session = getSession();
        updateUserInfoEntity();
    }

    /**
     * Returns 0 when no user is loaded, which getLocalHeadPath then uses as a directory and file
     * name.
     */
    public long getUserId() {
        if (userInfoEntity != null) {
            return userInfoEntity.getUserId();
        }
        return 0;
    }

    public String getSession() {
        if (userInfoEntity != null) {
            return userInfoEntity.getSession();
        }
        return "";
    }

    /**
     * Like getRegType below, falls back to 0 with no entity, so 0 cannot be told apart from a
     * stored 0.
     */
    public int getUserCode() {
        if (userInfoEntity != null) {
            return userInfoEntity.getUserCode();
        }
        return 0;
    }

    public int getRegType() {
        if (userInfoEntity != null) {
            return userInfoEntity.getRegType();
        }
        return 0;
    }

    public String getNickname() {
        if (userInfoEntity != null) {
            return userInfoEntity.getNickname();
        }
        return "";
    }

    public String getHeadUrl() {
        if (userInfoEntity != null) {
            return userInfoEntity.getHeadUrl();
        }
        return "";
    }

    /**
     * Saves the entire entity rather than the changed field; setting three fields in a row causes
     * three saves, and callers who change the object from getUserInfoEntity directly must call
     * this themselves.
     */
    public void updateUserInfoEntity() {
        DbUtils.saveUser(userInfoEntity);
    }

    /**
     * Falls back to 1, unlike the other int getters, which fall back to 0.
     */
    public int getGender() {
        if (userInfoEntity != null) {
            return userInfoEntity.getGender();
        }
        return 1;
    }

    public void setGender(int gender) {
        if (userInfoEntity != null) {
            userInfoEntity.setGender(gender);
        }
        updateUserInfoEntity();
    }


    /**
     * Falls back to an empty string; the value is stored as the entity holds it, with no parsing
     * here.
     */
    public String getSensor_type_group() {
        if (userInfoEntity != null) {
            return userInfoEntity.getSensor_type_group();
        }
        return "";
    }

    /**
     * The string is passed to the entity as is and then saved.
     */
    public void setSensor_type_group(String type) {
        if (userInfoEntity != null) {
            userInfoEntity.setSensor_type_group(type);
        }
        updateUserInfoEntity();
    }

    public String getPendantUrl() {
        if (userInfoEntity != null) {
            return userInfoEntity.getPendantUrl();
        }
        return "";
    }

    public void setPendantUrl(String url) {
        if (userInfoEntity != null) {
            userInfoEntity.setPendantUrl(url);
        }
        updateUserInfoEntity();
    }

    public int getLevel() {
        if (userInfoEntity != null) {
            return userInfoEntity.getLevel();
        }
        return 0;
    }

    /**
     * Falls back to 0 when no user is loaded.
     */
    public int getChartType() {
        if (userInfoEntity != null) {
            return userInfoEntity.getChartType();
        }
        return 0;
    }


    public void setChartType(int type) {
        if (userInfoEntity != null) {
            userInfoEntity.setChartType(type);
        }
        updateUserInfoEntity();
    }

    public String getPhone() {
        if (userInfoEntity != null) {
            return userInfoEntity.getPhone();
        }
        return "";
    }

    public void setPhone(String phone) {
        if (userInfoEntity != null) {
            userInfoEntity.setPhone(phone);
        }
        updateUserInfoEntity();
    }

    public String getMail() {
        if (userInfoEntity != null) {
            return userInfoEntity.getMail();
        }
        return "";
    }

    public void setMail(String mail) {
        if (userInfoEntity != null) {
            userInfoEntity.setMail(mail);
        }
        updateUserInfoEntity();
    }

    /**
     * Falls back to false, so "no user loaded" reads the same as "nothing bound".
     */
    public boolean getHasBandEBikeDev() {
        if (userInfoEntity != null) {
            return userInfoEntity.getHasBandEBikeDev();
        }
        return false;
    }

    /**
     * Like setHasBandNavDev below, stores the flag on the entity and saves at once.
     */
    public void setHasBandEBikeDev(boolean hasBand) {
        if (userInfoEntity != null) {
            userInfoEntity.setHasBandEBikeDev(hasBand);
        }
        updateUserInfoEntity();
    }

    public boolean getHasBandNavDev() {
        if (userInfoEntity != null) {
            return userInfoEntity.getHasBandNavDev();
        }
        return false;
    }

    public void setHasBandNavDev(boolean hasBand) {
        if (userInfoEntity != null) {
            userInfoEntity.setHasBandNavDev(hasBand);
        }
        updateUserInfoEntity();
    }

    public int getFollowStatus() {
        if (userInfoEntity != null) {
            return userInfoEntity.getFollowStatus();
        }
        return 0;
    }

    /**
     * Like setFollowers and setFollowing, stores the value on the entity and then saves it.
     */
    public void setFollowStatus(int status) {
        if (userInfoEntity != null) {
            userInfoEntity.setFollowStatus(status);
        }
        updateUserInfoEntity();
    }

    public int getFollowers() {
        if (userInfoEntity != null) {
            return userInfoEntity.getFollowers();
        }
        return 0;
    }

    public void setFollowers(int followers) {
        if (userInfoEntity != null) {
            userInfoEntity.setFollowers(followers);
        }
        updateUserInfoEntity();
    }

    public int getFollowing() {
        if (userInfoEntity != null) {
            return userInfoEntity.getFollowing();
        }
        return 0;
    }

    public void setFollowing(int following) {
        if (userInfoEntity != null) {
            userInfoEntity.setFollowing(following);
        }
        updateUserInfoEntity();
    }

    /**
     * setLevel, setLevelIntegral and setPrivacyType are declared apart from their getters; their
     * behaviour matches the other setters.
     */
    public void setLevel(int level) {
        if (userInfoEntity != null) {
            userInfoEntity.setLevel(level);
        }
        updateUserInfoEntity();
    }

    public void setLevelIntegral(int levelIntegral) {
        if (userInfoEntity != null) {
            userInfoEntity.setLevelIntegral(levelIntegral);
        }
        updateUserInfoEntity();
    }

    public void setPrivacyType(int privacyType) {
        if (userInfoEntity != null) {
            userInfoEntity.setPrivacyType(privacyType);
        }
        updateUserInfoEntity();
    }

    /**
     * The route map style, box style and face are three separate entity fields, each falling back
     * to 0.
     */
    public int getRouteMapStyle() {
        if (userInfoEntity != null) {
            return userInfoEntity.getRouteMapStyle();
        }
        return 0;
    }

    public void setRouteMapStyle(int mapStyle) {
        if (userInfoEntity != null) {
            userInfoEntity.setRouteMapStyle(mapStyle);
        }
        updateUserInfoEntity();
    }

    public int getRouteMapBoxStyle() {
        if (userInfoEntity != null) {
            return userInfoEntity.getRouteMapBoxStyle();
        }
        return 0;
    }

    public void setRouteMapBoxStyle(int mapStyle) {
        if (userInfoEntity != null) {
            userInfoEntity.setRouteMapBoxStyle(mapStyle);
        }
        updateUserInfoEntity();
    }

    public int getRouteMapFace() {
        if (userInfoEntity != null) {
            return userInfoEntity.getRouteMapFace();
        }
        return 0;
    }

    public void setRouteMapFace(int mapFace) {
        if (userInfoEntity != null) {
            userInfoEntity.setRouteMapFace(mapFace);
        }
        updateUserInfoEntity();
    }

    /**
     * Falls back to 0 when no user is loaded.
     */
    public int getRecordLineType() {
        if (userInfoEntity != null) {
            return userInfoEntity.getRecordLineType();
        }
        return 0;
    }

    public void setRecordLineType(int recordLineType) {
        if (userInfoEntity != null) {
            userInfoEntity.setRecordLineType(recordLineType);
        }
        updateUserInfoEntity();
    }

    /**
     * Held apart from getPrivacyType, which reads a different entity field.
     */
    public int getPrivacyState() {
        if (userInfoEntity != null) {
            return userInfoEntity.getPrivacyState();
        }
        return 0;
    }

    public void setPrivacyState(int privacyState) {
        if (userInfoEntity != null) {
            userInfoEntity.setPrivacyState(privacyState);
        }
        updateUserInfoEntity();
    }

    /**
     * Like getUnitTemperature, falls back to 0 when no user is loaded.
     */
    public int getUnit() {
        if (userInfoEntity != null) {
            return userInfoEntity.getUnit();
        }
        return 0;
    }

    public void setUnit(int unit) {
        if (userInfoEntity != null) {
            userInfoEntity.setUnit(unit);
        }
        updateUserInfoEntity();
    }

    public int getUnitTemperature() {
        if (userInfoEntity != null) {
            return userInfoEntity.getUnitTemperature();
        }
        return 0;
    }

    public void setUnitTemperature(int unit) {
        if (userInfoEntity != null) {
            userInfoEntity.setUnitTemperature(unit);
        }
        updateUserInfoEntity();
    }

    public int getLevelIntegral() {
        if (userInfoEntity != null) {
            return userInfoEntity.getLevelIntegral();
        }
        return 0;
    }

    /**
     * The current map face and style are separate from the route map face and style above; the
     * face falls back to 0 and the style, a string, to "".
     */
    public int getCurMapFace() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCurMapFace();
        }
        return 0;
    }

    public void setCurMapFace(int mapFace) {
        if (userInfoEntity != null) {
            userInfoEntity.setCurMapFace(mapFace);
        }
        updateUserInfoEntity();
    }

    public String getCurMapStyle() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCurMapStyle();
        }
        return "";
    }

    public void setCurMapStyle(String mapStyle) {
        if (userInfoEntity != null) {
            userInfoEntity.setCurMapStyle(mapStyle);
        }
        updateUserInfoEntity();
    }

    /**
     * Changes only the local copy and the database row; the record kept in Constant changes too
     * only because it is the same object.
     */
    public void setNickname(String nickname) {
        if (userInfoEntity != null) {
            userInfoEntity.setNickname(nickname);
        }
        updateUserInfoEntity();
    }

    /**
     * Birthday is held as a string; no format is checked here.
     */
    public String getBirthday() {
        if (userInfoEntity != null) {
            return userInfoEntity.getBirthday();
        }
        return "";
    }

    public void setBirthday(String birthday) {
        if (userInfoEntity != null) {
            userInfoEntity.setBirthday(birthday);
        }
        updateUserInfoEntity();
    }

    public String getNationalFlag() {
        if (userInfoEntity != null) {
            return userInfoEntity.getNationalFlag();
        }
        return "";
    }

    public void setNationalFlag(String nationalFlag) {
        if (userInfoEntity != null) {
            userInfoEntity.setNationalFlag(nationalFlag);
        }
        updateUserInfoEntity();
    }

    /**
     * Country name and country id are separate fields, set one at a time; setting one does not
     * update the other.
     */
    public String getCountry() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCountry();
        }
        return "";
    }

    public void setCountry(String country) {
        if (userInfoEntity != null) {
            userInfoEntity.setCountry(country);
        }
        updateUserInfoEntity();
    }

    public int getCountryId() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCountryId();
        }
        return 0;
    }

    public void setCountryId(int country) {
        if (userInfoEntity != null) {
            userInfoEntity.setCountryId(country);
        }
        updateUserInfoEntity();
    }

    /**
     * Weight and height fall back to 0 and are stored as ints with no range check here.
     */
    public int getWeight() {
        if (userInfoEntity != null) {
            return userInfoEntity.getWeight();
        }
        return 0;
    }

    public void setWeight(int weight) {
        if (userInfoEntity != null) {
            userInfoEntity.setWeight(weight);
        }
        updateUserInfoEntity();
    }

    public int getHeight() {
        if (userInfoEntity != null) {
            return userInfoEntity.getHeight();
        }
        return 0;
    }

    public void setHeight(int height) {
        if (userInfoEntity != null) {
            userInfoEntity.setHeight(height);
        }
        updateUserInfoEntity();
    }

    /**
     * Changes the stored URL only; the local head image path from getLocalHeadPath does not depend
     * on it.
     */
    public void setHeadUrl(String headUrl) {
        if (userInfoEntity != null) {
            userInfoEntity.setHeadUrl(headUrl);
        }
        updateUserInfoEntity();
    }

    /**
     * Like getCertifiUrl, falls back to an empty string.
     */
    public String getMedalUrl() {
        if (userInfoEntity != null) {
            return userInfoEntity.getMedalUrl();
        }
        return "";
    }

    public void setMedalUrl(String url) {
        if (userInfoEntity != null) {
            userInfoEntity.setMedalUrl(url);
        }
        updateUserInfoEntity();
    }

    public String getCertifiUrl() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCertifiUrl();
        }
        return "";
    }

    public void setCertifiUrl(String url) {
        if (userInfoEntity != null) {
            userInfoEntity.setCertifiUrl(url);
        }
        updateUserInfoEntity();
    }

    public int getPrivacyType() {
        if (userInfoEntity != null) {
            return userInfoEntity.getPrivacyType();
        }
        return 0;
    }

    /**
     * Falls back to 0 when no user is loaded.
     */
    public int getPosState() {
        if (userInfoEntity != null) {
            return userInfoEntity.getPosState();
        }
        return 0;
    }

    public void setPosState(int posState) {
        if (userInfoEntity != null) {
            userInfoEntity.setPosState(posState);
        }
        updateUserInfoEntity();
    }

    public String getStartRideDate() {
        if (userInfoEntity != null) {
            return userInfoEntity.getStartRideDate();
        }
        return "";
    }

    /**
     * The argument, whatever its name, is stored as the start ride date string.
     */
    public void setStartRideDate(String mail) {
        if (userInfoEntity != null) {
            userInfoEntity.setStartRideDate(mail);
        }
        updateUserInfoEntity();
    }

    /**
     * Falls back to 0 as a long when no user is loaded.
     */
    public long getCreateDate() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCreateDate();
        }
        return 0;
    }

    public void setCreateDate(long createDate) {
        if (userInfoEntity != null) {
            userInfoEntity.setCreateDate(createDate);
        }
        updateUserInfoEntity();
    }

    /**
     * Boxed Integer that falls back to null; unboxing the result into an int with no user loaded
     * throws a NullPointerException, and the same holds for getCityId and getCountyId.
     */
    public Integer getProvinceId() {
        if (userInfoEntity != null) {
            return userInfoEntity.getProvinceId();
        }
        return null;
    }

    public void setProvinceId(Integer id) {
        if (userInfoEntity != null) {
            userInfoEntity.setProvinceId(id);
        }
        updateUserInfoEntity();
    }

    /**
     * Falls back to null rather than "", like the city and county names below, so callers must
     * check for null.
     */
    public String getProvinceName() {
        if (userInfoEntity != null) {
            return userInfoEntity.getProvinceName();
        }
        return null;
    }

    public void setProvinceName(String name) {
        if (userInfoEntity != null) {
            userInfoEntity.setProvinceName(name);
        }
        updateUserInfoEntity();
    }

    public Integer getCityId() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCityId();
        }
        return null;
    }

    /**
     * A null id is passed through to the entity as is and saved.
     */
    public void setCityId(Integer id) {
        if (userInfoEntity != null) {
            userInfoEntity.setCityId(id);
        }
        updateUserInfoEntity();
    }

    public String getCityName() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCityName();
        }
        return null;
    }

    public void setCityName(String name) {
        if (userInfoEntity != null) {
            userInfoEntity.setCityName(name);
        }
        updateUserInfoEntity();
    }

    public Integer getCountyId() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCountyId();
        }
        return null;
    }

    public void setCountyId(Integer id) {
        if (userInfoEntity != null) {
            userInfoEntity.setCountyId(id);
        }
        updateUserInfoEntity();
    }

    /**
     * Falls back to null when no user is loaded.
     */
    public String getCountyName() {
        if (userInfoEntity != null) {
            return userInfoEntity.getCountyName();
        }
        return null;
    }

    public void setCountyName(String name) {
        if (userInfoEntity != null) {
            userInfoEntity.setCountyName(name);
        }
        updateUserInfoEntity();
    }

    /**
     * Builds the path from the current user id twice, for example user id 42 with separator "/"
     * gives "<external files dir>/42/42.jpg", and with no user loaded gives "<external files
     * dir>/0/0.jpg"; it only builds the string and does not create the folder or check that the
     * file exists.
     */
    public String getLocalHeadPath() {
        return FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + getUserId() + ".jpg";
    }
}
