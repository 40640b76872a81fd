/*
 * A compound LinearLayout that shows one battery icon, chosen from the charging flag, the power
 * level, the product number and two display flags (night, radar page). Only setCharging and
 * setPower redraw the icon. setProductNo, setNight and setRadarPage just store their values, so
 * they must be called before the next setCharging or setPower to affect what is shown. The icon
 * set depends on the page: radar pages use white (night) or gray (day) icons, other pages use the
 * plain set. Power bands differ by device type.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.ble.DeviceHelper;

public class LedBatteryView extends LinearLayout {

    private ImageView ivBattery;
    /**
     * Both this flag and power take effect at once, because their setters call updateUi.
     */
    private boolean isCharging;
    private int power;
    private String productNo;
    /**
     * Read only inside updateUi, so changing it shows nothing until the next redraw.
     */
    private boolean isNight;
    private boolean isRadarPage;

    public LedBatteryView(Context context) {
        this(context, null);
    }

    public LedBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LedBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated with attachToRoot false and then added by addView. Without that
        // addView the inflated view would never become a child of this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_battery, this, false);
        initView(view);

        addView(view);
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setCharging(boolean isCharging) {
        this.isCharging = isCharging;
        updateUi();
    }

    public void setPower(int power) {
        this.power = power;
        updateUi();
    }

    private void initView(View view) {
        ivBattery = view.findViewById(R.id.iv_battery);
    }

    private void updateUi() {
        // The checks run in this order: page type, then night, then charging, then device type.
        // The charging icon wins over any power level.
        if (isRadarPage) {
            if (isNight) {
                if (isCharging) {
                    ivBattery.setImageResource(R.drawable.ic_battery_charge_white);
                } else {
                    // Only B2 devices get a level icon on radar pages. For other devices the image
                    // view keeps whatever drawable it already had.
                    if (DeviceHelper.isB2Device(productNo)) {
                        // The B2 bands are ≤5, ≤10, ≤20, ≤50, ≤75, and above that. For example,
                        // power 30 fails ≤20 and passes ≤50, giving level 3. The lowest band uses
                        // the red icon in both the night and day sets.
                        if (power <= 5) {
                            ivBattery.setImageResource(R.drawable.ic_battery_red_0);
                        } else if (power <= 10) {
                            ivBattery.setImageResource(R.drawable.ic_battery_white_1);
                        } else if (power <= 20) {
                            ivBattery.setImageResource(R.drawable.ic_battery_white_2);
                        } else if (power <= 50) {
                            ivBattery.setImageResource(R.drawable.ic_battery_white_3);
                        } else if (power <= 75) {
                            ivBattery.setImageResource(R.drawable.ic_battery_white_4);
                        } else {
                            ivBattery.setImageResource(R.drawable.ic_battery_white_5);
                        }
                    }
                }
            } else {
                if (isCharging) {
                    ivBattery.setImageResource(R.drawable.ic_battery_charge_gray);
                } else {
                    if (DeviceHelper.isB2Device(productNo)) {
                        if (power <= 5) {
                            ivBattery.setImageResource(R.drawable.ic_battery_red_0);
                        } else if (power <= 10) {
                            ivBattery.setImageResource(R.drawable.ic_battery_gray_1);
                        } else if (power <= 20) {
                            ivBattery.setImageResource(R.drawable.ic_battery_gray_2);
                        } else if (power <= 50) {
                            ivBattery.setImageResource(R.drawable.ic_battery_gray_3);
                        } else if (power <= 75) {
                            ivBattery.setImageResource(R.drawable.ic_battery_gray_4);
                        } else {
                            ivBattery.setImageResource(R.drawable.ic_battery_gray_5);
                        }
                    }
                }
            }
        } else {
            if (isCharging) {
                ivBattery.setImageResource(R.drawable.ic_battery_charge);
            } else {
                if (DeviceHelper.isB2Device(productNo)) {
                    if (power <= 5) {
                        ivBattery.setImageResource(R.drawable.ic_battery_0);
                    } else if (power <= 10) {
                        ivBattery.setImageResource(R.drawable.ic_battery_1);
                    } else if (power <= 20) {
                        ivBattery.setImageResource(R.drawable.ic_battery_2);
                    } else if (power <= 50) {
                        ivBattery.setImageResource(R.drawable.ic_battery_3);
                    } else if (power <= 75) {
                        ivBattery.setImageResource(R.drawable.ic_battery_4);
                    } else {
                        ivBattery.setImageResource(R.drawable.ic_battery_5);
                    }
                } else {
                    // Non-B2 devices use narrower bands: ≤4, ≤11, ≤17, ≤29, ≤59, and above that.
                    // For example, power 30 gives ic_battery_4 here, but ic_battery_3 for a B2
                    // device.
                    if (power <= 4) {
                        ivBattery.setImageResource(R.drawable.ic_battery_0);
                    } else if (power <= 11) {
                        ivBattery.setImageResource(R.drawable.ic_battery_1);
                    } else if (power <= 17) {
                        ivBattery.setImageResource(R.drawable.ic_battery_2);
                    } else if (power <= 29) {
                        ivBattery.setImageResource(R.drawable.ic_battery_3);
                    } else if (power <= 59) {
                        ivBattery.setImageResource(R.drawable.ic_battery_4);
                    } else {
                        ivBattery.setImageResource(R.drawable.ic_battery_5);
                    }
                }
            }
        }
    }

    /**
     * Stores the flag only; call setCharging or setPower afterwards to redraw.
     */
    public void setNight(boolean night) {
        isNight = night;
    }

    /**
     * Stores the flag only; the next setCharging or setPower picks the radar icon set.
     */
    public void setRadarPage(boolean radarPage) {
        isRadarPage = radarPage;
    }

    public void setChargeSmall() {
    }
}
