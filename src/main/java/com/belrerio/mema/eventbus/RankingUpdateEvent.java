/*
 * Carries the user's updated ranking and grade as ints; both are 0 until the poster sets them.
 */
package com.belrerio.mema.eventbus;

/**
 * 排名更新
 */
public class RankingUpdateEvent {
    private int myRanking;
    private int myGrade;

    public int getMyGrade() {
        return myGrade;
    }

    public void setMyGrade(int myGrade) {
        this.myGrade = myGrade;
    }

    public int getMyRanking() {
        return myRanking;
    }

    public void setMyRanking(int myRanking) {
        this.myRanking = myRanking;
    }
}
