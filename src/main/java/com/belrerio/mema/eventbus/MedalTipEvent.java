/*
 * Carries an earned medal's info for display; the reference is stored and returned as given.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.network.bean.MedalInfo;

/**
 * 获得勋章
 */
public class MedalTipEvent {
   private MedalInfo medalInfo;

   public MedalInfo getMedalInfo() {
      return medalInfo;
   }

   public void setMedalInfo(MedalInfo medalInfo) {
      this.medalInfo = medalInfo;
   }
}
