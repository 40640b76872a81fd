/*
 * Groups MedalInfo objects into three separate lists, ability, achievement and activity, each set
 * and read on its own.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.MedalInfo;

import java.util.List;

public class MedalResponse {

    /**
     * All three lists start null and stay null unless their setter runs, so callers must check
     * before iterating. The getters return the stored reference, not a copy.
     */
    private List<MedalInfo> abilityMedalList;
    private List<MedalInfo> achievementMedalList;
    private List<MedalInfo> activityMedalList;

    public List<MedalInfo> getAbilityMedalList() {
        return abilityMedalList;
    }

    public void setAbilityMedalList(List<MedalInfo> abilityMedalList) {
        this.abilityMedalList = abilityMedalList;
    }

    public List<MedalInfo> getAchievementMedalList() {
        return achievementMedalList;
    }

    public void setAchievementMedalList(List<MedalInfo> achievementMedalList) {
        this.achievementMedalList = achievementMedalList;
    }

    public List<MedalInfo> getActivityMedalList() {
        return activityMedalList;
    }

    public void setActivityMedalList(List<MedalInfo> activityMedalList) {
        this.activityMedalList = activityMedalList;
    }
}
