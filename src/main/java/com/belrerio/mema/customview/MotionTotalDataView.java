/*
 * Fills a cycling summary panel for one period from a MotionTotalResponse: totals at the top, best
 * values in OptimumDataView rows and per-activity-type shares in ActivityTypeView rows. Every
 * constructor ends in init, which inflates the motiontotal_record layout, binds its child views
 * through initView and adds the inflated root as a child of this layout. motiontotalRecordData is
 * the single entry point: it picks the titles from the period type, converts each field through
 * UnitConversionUtil and writes placeholders for missing fields. The last response reference and
 * period type are kept in fields, so repeating the same call skips the redraw, and a null response
 * resets the whole panel.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;
import com.belrerio.mema.utils.IntentUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MotionTotalDataView extends LinearLayout {

    /**
     * Kept from the constructor so that init can get the inflater and the click listeners can open
     * detail screens with it.
     */
    private Context context;

    /**
     * The views from tvTotalTitle through tvUnitCal are bound once by initView and stay null if
     * the inflater was unavailable, so motiontotalRecordData needs init to have inflated the
     * layout.
     */
    private TextView tvTotalTitle;
    private TextView tvSumMotion;
    private TextView tvSumTime;
    private TextView tvSumDistance;
    private TextView tvUnitDistance;
    private TextView tvSumRise;
    private TextView tvUnitRise;
    private TextView tvAvgSpeed;
    private TextView tvAvgSpeedUnit;
    private TextView tvSumCal;
    private TextView tvUnitCal;
    private TextView tvBestTitle;
    /**
     * Best-value rows. Each one receives a value string, a unit string and a title resource
     * through setData, and on a non-null response also gets a click listener that opens the
     * matching record.
     */
    private OptimumDataView llActiveTime;
    private OptimumDataView llAvgSpeed;
    private OptimumDataView llMaxdistance;
    private OptimumDataView llMaxCadence;
    private OptimumDataView llMaxAltitude;
    private OptimumDataView llMaxascent;
    private OptimumDataView llMaxHrm;
    private OptimumDataView llMaxPower;
    private TextView tvTypeTitle;
    private OptimumDataView llMaxMotoPower;
    private OptimumDataView llMaxUpSpeed;
    private OptimumDataView llMaxDownSpeed;
    private OptimumDataView llMaxUpslopeSpeed;
    private OptimumDataView llMaxDownslopeSpeed;
    private OptimumDataView llMaxSpeed;
    /**
     * Activity-type rows. They are shown and filled only when the response carries cycling motion
     * type data, and they are hidden when the response is null.
     */
    private ActivityTypeView viewCyclingRoad;
    private ActivityTypeView viewCyclingMountain;
    private ActivityTypeView viewCyclingIndoor;
    private ActivityTypeView viewCyclingEbike;
    private ActivityTypeView viewCyclingCommuter;
    private ActivityTypeView viewCyclingTour;
    private ActivityTypeView viewCyclingCompetition;

    /**
     * Unlike the other activity-type rows, this one is made visible at the start of every
     * motiontotalRecordData call, before the early-return check.
     */
    private ActivityTypeView viewCyclingGravel;

    /**
     * Compared by reference, not by content, to decide whether a redraw can be skipped. It also
     * holds null after a reset.
     */
    private MotionTotalResponse lastMotionSumResponse;

    /**
     * Starts at -1, which matches none of the period types 0 to 3, so the first call is never
     * taken for a repeat.
     */
    private int lastMotionSumType = -1;

    /**
     * Code-created instances pass a null attribute set, which ends in the same init path as
     * inflated instances.
     */
    public MotionTotalDataView(Context context) {
        this(context, null);
    }

    public MotionTotalDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context has to be stored before init runs, because init reads it to get the layout
     * inflater.
     */
    public MotionTotalDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Builds the view tree once per instance. If no inflater service is returned, nothing is
     * inflated and all bound fields stay null.
     */
    private void init() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflate != null) {
            // Inflated with attachToRoot false so the root's layout params are still resolved
            // against this parent. The root is then added explicitly after its children have been
            // bound.
            View view = inflate.inflate(R.layout.motiontotal_record, this, false);
            initView(view);
            addView(view);
        }
    }

    /**
     * Redraws the panel for period type and response. The method is synchronized on this view
     * instance. The four row calls and the gravel visibility below run on every call, including
     * repeats that return early.
     */
    public synchronized void motiontotalRecordData(int type, MotionTotalResponse motiontotallastrecord) {

        // These four rows get setLineGone on each call, whether or not the rest of the panel is
        // redrawn.
        llMaxPower.setLineGone();
        llMaxMotoPower.setLineGone();
        llMaxUpslopeSpeed.setLineGone();
        llMaxDownslopeSpeed.setLineGone();
        viewCyclingGravel.setVisibility(VISIBLE);

        // This compares references, not contents, so passing the same response object again for
        // the same period returns here and nothing below is redrawn, even if its fields were
        // changed since. The period type is compared as well, so switching period always redraws,
        // and a null response always resets the views.
        if (motiontotallastrecord != null && lastMotionSumResponse == motiontotallastrecord && lastMotionSumType == type) return;

        // The cache is updated before drawing, and a null response is stored too, so any later
        // non-null response differs by reference and is drawn.
        lastMotionSumResponse = motiontotallastrecord;
        lastMotionSumType = type;



        // 0 = week, 1 = month, 2 = year, 3 = all time
        if (type == 0) {
            // Only types 0 to 3 set titles. Any other value leaves the three titles as they were
            // after the previous call or as the layout defined them, while the data below is still
            // drawn.
            tvTotalTitle.setText(R.string.weekly_total);
            tvBestTitle.setText(R.string.weekly_op);
            tvTypeTitle.setText(R.string.weekly_activity);
        }
        if (type == 1) {
            tvTotalTitle.setText(R.string.monthly_total);
            tvBestTitle.setText(R.string.monthly_op);
            tvTypeTitle.setText(R.string.monthly_activity);
        }
        if (type == 2) {
            tvTotalTitle.setText(R.string.yearly_total);
            tvBestTitle.setText(R.string.yearly_op);
            tvTypeTitle.setText(R.string.yearly_activity);
        }
        if (type == 3) {
            // The all-time case resolves the strings itself, while the other periods pass resource
            // ids to setText. Both show the same resource text.
            tvTotalTitle.setText(getResources().getString(R.string.total_data));
            tvBestTitle.setText(getResources().getString(R.string.best_data));
            tvTypeTitle.setText(getResources().getString(R.string.activity_type));
        }

        if (motiontotallastrecord != null) {
//          运动次数
            if (motiontotallastrecord.getSumMotion() == null) {
                // A missing ride count shows as 0, not as a dash. The best-value rows below use a
                // dash instead.
                tvSumMotion.setText("0");
            } else {
                tvSumMotion.setText(String.valueOf(motiontotallastrecord.getSumMotion()));
            }
//         总里程
            if (motiontotallastrecord.getSumDistance() == null) {
                // Average speed is derived from total distance, so it is reset together with it
                // when the distance is missing.
                tvSumDistance.setText("0.00");
                tvUnitDistance.setText(UnitConversionUtil.getUnit());
//            平均速度
                tvAvgSpeed.setText("0");
                tvAvgSpeedUnit.setText(UnitConversionUtil.getSpeedUnit());
            } else {
                // The raw total is truncated to an int before distanceConvert turns it into a
                // double in the user's distance unit, so any fraction in the raw value is dropped.
                double sumDistance = UnitConversionUtil.distanceConvert(motiontotallastrecord.getSumDistance().intValue());
                // Values above 100 are cut to a whole number by the cast, not rounded: 123.87
                // shows as 123. Values up to and including 100 keep two decimals: 100.0 shows as
                // 100.00 and 7.126 as 7.13.
                if (sumDistance > 100) {
                    int i = (int) sumDistance;
                    tvSumDistance.setText(String.valueOf(i));
                    tvUnitDistance.setText(UnitConversionUtil.getUnit());
                } else {
                    // A Locale.US number instance keeps the decimal separator a dot whatever the
                    // device locale. The pattern 0.00 forces exactly two decimals, at least one
                    // integer digit and no grouping.
                    DecimalFormat instance = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                    String a = "0.00";
                    instance.applyPattern(a);
                    a = instance.format(sumDistance);

                    tvSumDistance.setText(a);
                    tvUnitDistance.setText(UnitConversionUtil.getUnit());
                }
                //平均速度
                if (motiontotallastrecord.getSumDistance().intValue() == 0) {
                    tvAvgSpeed.setText("0");
                    tvAvgSpeedUnit.setText(UnitConversionUtil.getSpeedUnit());
                } else {
                    if (motiontotallastrecord.getSumTime() == null) {
                        tvAvgSpeed.setText("0");
                        tvAvgSpeedUnit.setText(UnitConversionUtil.getSpeedUnit());
                    } else {
                        if (motiontotallastrecord.getSumTime().intValue() == 0) {
                            tvAvgSpeed.setText("0");
                            tvAvgSpeedUnit.setText(UnitConversionUtil.getSpeedUnit());
                        } else {
                            // The factor 3.6 converts metres per second to kilometres per hour, so
                            // here the sum is read as metres and the time as seconds. For example,
                            // 36000 and 3600 give 36000 × 3.6 / 3600 = 36.0, which speedSetting
                            // then converts and formats.
                            UnitBean average = UnitConversionUtil.speedSetting((motiontotallastrecord.getSumDistance().intValue() * 3.6f) / motiontotallastrecord.getSumTime().intValue());
                            tvAvgSpeed.setText(average.getValue());
                            tvAvgSpeedUnit.setText(average.getUnit());
                        }
                    }
                }
            }

//        骑行时间
            if (motiontotallastrecord.getSumTime() == null) {
                // A missing time shows a zero clock string. A present value is truncated to an int
                // before timeToHMS formats it.
                tvSumTime.setText("00:00:00");
            } else {
                String time = UnitConversionUtil.timeToHMS(motiontotallastrecord.getSumTime().intValue());
                tvSumTime.setText(time);
            }

//            总爬升
            if (motiontotallastrecord.getSumAscent() == null) {
                tvSumRise.setText("0");
                tvUnitRise.setText(UnitConversionUtil.getAltitudeUnit());
            } else {
                // Unlike the best-ascent row, the total ascent is passed to altitudeSetting
                // without an intValue truncation. Both the value and the unit come from the
                // returned UnitBean.
                UnitBean altitude = UnitConversionUtil.altitudeSetting(motiontotallastrecord.getSumAscent());
                tvSumRise.setText(altitude.getValue());
                tvUnitRise.setText(altitude.getUnit());
            }

//            总卡路里
            if (motiontotallastrecord.getSumCalories() == null) {
                tvSumCal.setText("0");
                tvUnitCal.setText(getContext().getResources().getString(R.string.unit_cal));
            } else {
                // Calories are cut to a whole number by the cast, so 512.9 shows as 512. The unit
                // label is always the unit_cal string.
                double sumCal = motiontotallastrecord.getSumCalories();
                int sumCal1 = (int) sumCal;
                tvSumCal.setText(String.valueOf(sumCal1));
                tvUnitCal.setText(getContext().getResources().getString(R.string.unit_cal));
            }

            // A zero active time is treated like a missing one and shows a dash. This row has no
            // unit, so an empty string is passed.
            if (motiontotallastrecord.getActiveTime() == null || motiontotallastrecord.getActiveTime().intValue() == 0) {
                llActiveTime.setData("--", "", R.string.longest_time);
            } else {
                String time = UnitConversionUtil.timeToHMS(motiontotallastrecord.getActiveTime().intValue());
                llActiveTime.setData(time, "", R.string.longest_time);
            }

            if (motiontotallastrecord.getMaxSpeed() == null) {
                llMaxSpeed.setData("--", UnitConversionUtil.getSpeedUnit(), R.string.maximum_speed);
            } else {
                // The raw value is scaled down by ten before conversion, so 452 becomes 45.2
                // before speedSetting converts it.
                UnitBean maxSpeed = UnitConversionUtil.speedSetting(motiontotallastrecord.getMaxSpeed() / 10d);
                llMaxSpeed.setData(maxSpeed.getValue(), maxSpeed.getUnit(), R.string.maximum_speed);
            }

            if (motiontotallastrecord.getAvgSpeed() == null) {
                llAvgSpeed.setData("--", UnitConversionUtil.getSpeedUnit(), R.string.max_avg_speed);
            } else {
                // Here the value is truncated to an int before the float division by ten, so 305
                // becomes 30.5 but any fraction in the raw value is lost.
                UnitBean avgSpeed1 = UnitConversionUtil.speedSetting(motiontotallastrecord.getAvgSpeed().intValue() / 10f);
                llAvgSpeed.setData(avgSpeed1.getValue(), avgSpeed1.getUnit(), R.string.max_avg_speed);
            }

            if (motiontotallastrecord.getMaxDistance() ==null) {
                llMaxdistance.setData("--", UnitConversionUtil.getUnit(),R.string.farthest_distance);
            } else {
                // The farthest ride goes through distanceSetting, which returns both value and
                // unit. The total distance above uses distanceConvert and formats the number
                // itself.
                UnitBean maxDistance1 = UnitConversionUtil.distanceSetting(motiontotallastrecord.getMaxDistance().intValue());
                llMaxdistance.setData(maxDistance1.getValue(), maxDistance1.getUnit(), R.string.farthest_distance);
            }

            if (motiontotallastrecord.getMaxCadence() == null) {
                llMaxCadence.setData("--", getResources().getString(R.string.cadence_unit), R.string.maximum_cadence);
            } else {
                llMaxCadence.setData(String.valueOf(motiontotallastrecord.getMaxCadence()), getResources().getString(R.string.cadence_unit), R.string.maximum_cadence);
            }

            if (motiontotallastrecord.getMaxAltitude() == null) {
                llMaxAltitude.setData("--", UnitConversionUtil.getAltitudeUnit(), R.string.highest_altitude);

            } else {
                UnitBean maxAltitude1 = null;
                // Heights at or above 8848 are capped before conversion, so a raw 9100 is shown as
                // the converted value of 8848.
                if (motiontotallastrecord.getMaxAltitude().intValue() >= 8848) {
                    maxAltitude1 = UnitConversionUtil.altitudeSetting(8848d);
                } else {
                    maxAltitude1 = UnitConversionUtil.altitudeSetting(motiontotallastrecord.getMaxAltitude().intValue());
                }
                llMaxAltitude.setData(maxAltitude1.getValue(), maxAltitude1.getUnit(), R.string.highest_altitude);
            }

            if (motiontotallastrecord.getMaxAscent() == null) {
                llMaxascent.setData("--", UnitConversionUtil.getAltitudeUnit(), R.string.max_rise);
            } else {
                UnitBean maxAscent1 = UnitConversionUtil.altitudeSetting(motiontotallastrecord.getMaxAscent().intValue());
                llMaxascent.setData(maxAscent1.getValue(), maxAscent1.getUnit(), R.string.max_rise);
            }

            // As with active time, a zero maximum heart rate counts as missing and shows a dash.
            if (motiontotallastrecord.getMaxHrm() == null || motiontotallastrecord.getMaxHrm().intValue() == 0) {
                llMaxHrm.setData("--", getResources().getString(R.string.heart_unit), R.string.maximum_heart_rate);
            } else {
                llMaxHrm.setData(String.valueOf(motiontotallastrecord.getMaxHrm()), getResources().getString(R.string.heart_unit), R.string.maximum_heart_rate);
            }

            if (motiontotallastrecord.getMaxPower() == null) {
                llMaxPower.setData("--", getResources().getString(R.string.unit_w), R.string.max_ride_power);
            } else {
                llMaxPower.setData(String.valueOf(motiontotallastrecord.getMaxPower()), getResources().getString(R.string.unit_w), R.string.max_ride_power);
            }

            if (motiontotallastrecord.getMaxMotorPower() == null) {
                llMaxMotoPower.setData("--", getResources().getString(R.string.unit_w), R.string.max_assist_power);
            } else {
                llMaxMotoPower.setData(String.valueOf(motiontotallastrecord.getMaxMotorPower()), getResources().getString(R.string.unit_w), R.string.max_assist_power);
            }

            if (motiontotallastrecord.getMaxPosVerticalSpeed() == null) {
                String altitude = UnitConversionUtil.getAltitudeUnit() + "/h";
                llMaxUpSpeed.setData("--", altitude, R.string.max_up_speed);
            } else {
                // Only the converted value is used here. The unit label is built from the altitude
                // unit plus /h in both branches, so the placeholder and the real value show the
                // same unit.
                UnitBean maxPosVerticalSpeed1 = UnitConversionUtil.altitudeSetting(motiontotallastrecord.getMaxPosVerticalSpeed().intValue());
                String altitude = UnitConversionUtil.getAltitudeUnit() + "/h";
                llMaxUpSpeed.setData(maxPosVerticalSpeed1.getValue(), altitude, R.string.max_up_speed);
            }

            if (motiontotallastrecord.getMaxNegVerticalSpeed() == null) {
                String altitude = UnitConversionUtil.getAltitudeUnit() + "/h";
                llMaxDownSpeed.setData("--", altitude, R.string.max_down_speed);
            } else {
                UnitBean maxNegVerticalSpeed1 = UnitConversionUtil.altitudeSetting(motiontotallastrecord.getMaxNegVerticalSpeed().intValue());
                String altitude = UnitConversionUtil.getAltitudeUnit() + "/h";
                llMaxDownSpeed.setData(maxNegVerticalSpeed1.getValue(), altitude, R.string.max_down_speed);
            }

            if (motiontotallastrecord.getMaxPosGrade() == null) {
                llMaxUpslopeSpeed.setData("--", "%", R.string.max_uphill_slope);
            } else {
                // Grades are passed to slopeSetting as ints and shown through String.valueOf, with
                // a fixed percent sign as the unit.
                llMaxUpslopeSpeed.setData(String.valueOf(UnitConversionUtil.slopeSetting(motiontotallastrecord.getMaxPosGrade().intValue())), "%", R.string.max_uphill_slope);
            }

            if (motiontotallastrecord.getMaxNegGrade() == null) {
                llMaxDownslopeSpeed.setData("--", "%", R.string.max_downhill_slope);
            } else {
                llMaxDownslopeSpeed.setData(String.valueOf(UnitConversionUtil.slopeSetting(motiontotallastrecord.getMaxNegGrade().intValue())), "%", R.string.max_downhill_slope);
            }

            // Each listener captures this call's response, so a tap opens the record id from the
            // data now on screen. The listeners are replaced on every redraw and are set even on
            // rows that show a dash.
            llMaxSpeed.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxSpeedId());
            });

            llActiveTime.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getActiveTimeId());
            });

            llAvgSpeed.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getAvgSpeedId());
            });

            llMaxAltitude.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxAltitudeId());
            });

            llMaxascent.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxAscentId());
            });

            llMaxCadence.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxCadenceId());
            });

            llMaxdistance.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxDistanceId());
            });

            llMaxHrm.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxHrmId());
            });

            llMaxPower.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxPowerId());
            });

            llMaxMotoPower.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxMotorPowerId());
            });

            llMaxUpSpeed.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxPosVerticalSpeedId());
            });

            llMaxDownSpeed.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxNegVerticalSpeedId());
            });

            llMaxUpslopeSpeed.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxPosGradeId());
            });

            llMaxDownslopeSpeed.setOnClickListener(v -> {
                IntentUtils.enterDetailsHome(context, motiontotallastrecord.getMaxNegGradeId());
            });

//            骑行方式
            if (motiontotallastrecord.getCyclingMotionType()!=null){
                viewCyclingRoad.setVisibility(VISIBLE);
                viewCyclingMountain.setVisibility(VISIBLE);
                viewCyclingIndoor.setVisibility(VISIBLE);
                viewCyclingEbike.setVisibility(VISIBLE);
                viewCyclingCommuter.setVisibility(VISIBLE);
                viewCyclingTour.setVisibility(VISIBLE);
                viewCyclingCompetition.setVisibility(VISIBLE);
                // The list order is fixed: road 0, mountain 1, indoor 2, e-bike 3, commuter 4,
                // tour 5, the two custom modes 6 and 7, competition 8 and gravel 9. The setData
                // calls read fixed indexes, so reordering shifts every row. The custom modes have
                // no row but still take part in the maximum.
                List<Double> disList = new ArrayList<>();
                disList.add(motiontotallastrecord.getCyclingMotionType().getRoadCycling());
                disList.add(motiontotallastrecord.getCyclingMotionType().getMountainCycling());
                disList.add(motiontotallastrecord.getCyclingMotionType().getIndoor());
                disList.add(motiontotallastrecord.getCyclingMotionType().geteBike());
                disList.add(motiontotallastrecord.getCyclingMotionType().getCommuterCycling());
                disList.add(motiontotallastrecord.getCyclingMotionType().getTour());
                disList.add(motiontotallastrecord.getCyclingMotionType().getCustomModeo());
                disList.add(motiontotallastrecord.getCyclingMotionType().getCustomModet());
                disList.add(motiontotallastrecord.getCyclingMotionType().getCompetition());
                disList.add(motiontotallastrecord.getCyclingMotionType().getGravel());

                // Concatenating a Double keeps its decimal form, so a share of 40.0 becomes the
                // label 40.0%.
                String roadCycling = motiontotallastrecord.getCyclingMotionType().getRoadCycling() +"%";
                String mountainCycling = motiontotallastrecord.getCyclingMotionType().getMountainCycling()+"%" ;
                String indoor = motiontotallastrecord.getCyclingMotionType().getIndoor() +"%";
                String eBike = motiontotallastrecord.getCyclingMotionType().geteBike()+"%" ;
                String commuterCycling = motiontotallastrecord.getCyclingMotionType().getCommuterCycling()+"%" ;
                String tour = motiontotallastrecord.getCyclingMotionType().getTour() +"%";
                motiontotallastrecord.getCyclingMotionType().getCustomModeo();
                motiontotallastrecord.getCyclingMotionType().getCustomModet();
                String competition = motiontotallastrecord.getCyclingMotionType().getCompetition() +"%";
                String gravel = motiontotallastrecord.getCyclingMotionType().getGravel() +"%";


                // Starting the maximum at 0 keeps it at 0 when every share is zero or below. The
                // comparison unboxes each entry, so all ten values must be non-null. For example,
                // shares of 10, 30 and 0 give 30.
                double max=0;
                for (int i = 0; i < disList.size(); i++) {
                    if (disList.get(i)>max){
                        max=disList.get(i) ;
                    }
                }

                // Each row gets its title, drawable, percent label, its own share, the shared
                // maximum over all ten shares, and its ride count and distance.
                viewCyclingRoad.setData(R.string.cycling_outdoor,R.drawable.shape_sport_road,roadCycling, disList.get(0),max, motiontotallastrecord.getCyclingMotionType().getRoadCount(),motiontotallastrecord.getCyclingMotionType().getRoadDis());
                viewCyclingMountain.setData(R.string.cycling_mountain,R.drawable.shape_sport_mountain,mountainCycling, disList.get(1),max, motiontotallastrecord.getCyclingMotionType().getMountainCount(),motiontotallastrecord.getCyclingMotionType().getMountainDis());
                viewCyclingIndoor.setData(R.string.cycling_indoor,R.drawable.shape_sport_indoor,indoor, disList.get(2),max, motiontotallastrecord.getCyclingMotionType().getIndoorCount(),motiontotallastrecord.getCyclingMotionType().getIndoorDis());
                viewCyclingEbike.setData(R.string.cycling_ebike,R.drawable.shape_sport_ebike,eBike, disList.get(3),max, motiontotallastrecord.getCyclingMotionType().geteBikeCount(),motiontotallastrecord.getCyclingMotionType().geteBikeDis());
                viewCyclingCommuter.setData(R.string.cycling_commuter,R.drawable.shape_sport_commuter,commuterCycling, disList.get(4),max, motiontotallastrecord.getCyclingMotionType().getCommuterCount(),motiontotallastrecord.getCyclingMotionType().getCommuterDis());
                viewCyclingTour.setData(R.string.cycling_tour,R.drawable.shape_sport_tour,tour, disList.get(5),max, motiontotallastrecord.getCyclingMotionType().getTourCount(),motiontotallastrecord.getCyclingMotionType().getTourDis());
                // Competition and gravel read indexes 8 and 9, skipping the two custom-mode
                // entries at 6 and 7.
                viewCyclingCompetition.setData(R.string.cycling_competition,R.drawable.shape_sport_competition,competition, disList.get(8),max, motiontotallastrecord.getCyclingMotionType().getCompetitionCount(),motiontotallastrecord.getCyclingMotionType().getCompetitionDis());
                viewCyclingGravel.setData(R.string.cycling_gravel,R.drawable.shape_sport_gravel,gravel, disList.get(9),max, motiontotallastrecord.getCyclingMotionType().getGravelCount(),motiontotallastrecord.getCyclingMotionType().getGravelDis());


            }




        } else {
            // Without a response, the totals and best-value rows are reset, their click listeners
            // are cleared and the activity-type rows are hidden.
            tvSumMotion.setText("0");
            // The reset values match the placeholders used for missing fields in the non-null
            // path, so a missing response and an empty response show the same totals.
            tvSumRise.setText("0");
            tvUnitRise.setText(UnitConversionUtil.getAltitudeUnit());
            tvSumCal.setText("0");
            tvUnitCal.setText(getContext().getResources().getString(R.string.unit_cal));
            tvAvgSpeed.setText("0");
            tvAvgSpeedUnit.setText(UnitConversionUtil.getSpeedUnit());
            // Clearing the listeners drops the lambdas that captured the previous response.
            // Otherwise a tap would still open records from data that is no longer shown.
            llMaxSpeed.setOnClickListener(null);
            llActiveTime.setOnClickListener(null);
            llAvgSpeed.setOnClickListener(null);
            llMaxAltitude.setOnClickListener(null);
            llMaxascent.setOnClickListener(null);
            llMaxCadence.setOnClickListener(null);
            llMaxdistance.setOnClickListener(null);
            llMaxHrm.setOnClickListener(null);
            llMaxPower.setOnClickListener(null);
            llMaxMotoPower.setOnClickListener(null);
            llMaxUpSpeed.setOnClickListener(null);
            llMaxDownSpeed.setOnClickListener(null);
            llMaxUpslopeSpeed.setOnClickListener(null);
            llMaxDownslopeSpeed.setOnClickListener(null);
            // This also hides the gravel row, overriding the visible state set at the top of this
            // call.
            viewCyclingRoad.setVisibility(GONE);
            viewCyclingMountain.setVisibility(GONE);
            viewCyclingIndoor.setVisibility(GONE);
            viewCyclingEbike.setVisibility(GONE);
            viewCyclingCommuter.setVisibility(GONE);
            viewCyclingTour.setVisibility(GONE);
            viewCyclingCompetition.setVisibility(GONE);
            viewCyclingGravel.setVisibility(GONE);
            tvSumDistance.setText("0.00");
            tvUnitDistance.setText(UnitConversionUtil.getUnit());
            tvSumTime.setText("00:00:00");
            llActiveTime.setData("--", "", R.string.longest_time);
            llMaxSpeed.setData("--", UnitConversionUtil.getSpeedUnit(), R.string.maximum_speed);
            llAvgSpeed.setData("--", UnitConversionUtil.getSpeedUnit(), R.string.max_avg_speed);
            llMaxdistance.setData("--", UnitConversionUtil.getUnit(),R.string.farthest_distance);
            llMaxCadence.setData("--", getResources().getString(R.string.cadence_unit), R.string.maximum_cadence);
            llMaxAltitude.setData("--", UnitConversionUtil.getAltitudeUnit(), R.string.highest_altitude);
            llMaxascent.setData("--", UnitConversionUtil.getAltitudeUnit(), R.string.max_rise);
            llMaxHrm.setData("--", getResources().getString(R.string.heart_unit), R.string.maximum_heart_rate);
            llMaxPower.setData("--", getResources().getString(R.string.unit_w), R.string.max_ride_power);
            llMaxMotoPower.setData("--", getResources().getString(R.string.unit_w), R.string.max_assist_power);
            // One unit label is built here and shared by both vertical-speed rows.
            String altitude = UnitConversionUtil.getAltitudeUnit() + "/h";
            llMaxUpSpeed.setData("--", altitude, R.string.max_up_speed);

            llMaxDownSpeed.setData("--", altitude, R.string.max_down_speed);

            llMaxUpslopeSpeed.setData("--", "%", R.string.max_uphill_slope);
            llMaxDownslopeSpeed.setData("--", "%", R.string.max_downhill_slope);
        }
    }


    /**
     * Binds each field to its child in the inflated layout by id. It runs before the root is added
     * to this view, and any id missing from the layout leaves its field null.
     */
    private void initView(View view) {
        tvTotalTitle = (TextView) view.findViewById(R.id.tv_total_title);
        tvSumMotion = (TextView) view.findViewById(R.id.tv_sumMotion);
        tvSumTime = (TextView) view.findViewById(R.id.tv_sumTime);
        tvSumDistance = (TextView) view.findViewById(R.id.tv_sumDistance);
        tvUnitDistance = (TextView) view.findViewById(R.id.tv_unitDistance);

        tvBestTitle = (TextView) view.findViewById(R.id.tv_best_title);
        llActiveTime = (OptimumDataView) view.findViewById(R.id.ll_activeTime);
        llAvgSpeed = (OptimumDataView) view.findViewById(R.id.ll_avgSpeed);
        llMaxdistance = (OptimumDataView) view.findViewById(R.id.ll_maxdistance);
        llMaxCadence = (OptimumDataView) view.findViewById(R.id.ll_maxCadence);
        llMaxAltitude = (OptimumDataView) view.findViewById(R.id.ll_maxAltitude);
        llMaxascent = (OptimumDataView) view.findViewById(R.id.ll_maxascent);
        llMaxHrm = (OptimumDataView) view.findViewById(R.id.ll_maxHrm);
        llMaxPower = (OptimumDataView) view.findViewById(R.id.ll_maxPower);
        tvTypeTitle = (TextView) view.findViewById(R.id.tv_type_title);
        llMaxMotoPower = (OptimumDataView) view.findViewById(R.id.ll_max_moto_power);
        llMaxUpSpeed = (OptimumDataView) view.findViewById(R.id.ll_max_up_speed);
        llMaxDownSpeed = (OptimumDataView) view.findViewById(R.id.ll_max_down_speed);
        llMaxUpslopeSpeed = (OptimumDataView) view.findViewById(R.id.ll_max_upslope_speed);
        llMaxDownslopeSpeed = (OptimumDataView) view.findViewById(R.id.ll_max_downslope_speed);
        llMaxSpeed = (OptimumDataView) view.findViewById(R.id.ll_max_speed);
        viewCyclingRoad = (ActivityTypeView) view.findViewById(R.id.view_cycling_road);
        viewCyclingMountain = (ActivityTypeView) view.findViewById(R.id.view_cycling_mountain);
        viewCyclingIndoor = (ActivityTypeView) view.findViewById(R.id.view_cycling_indoor);
        viewCyclingEbike = (ActivityTypeView) view.findViewById(R.id.view_cycling_ebike);
        viewCyclingCommuter = (ActivityTypeView) view.findViewById(R.id.view_cycling_commuter);
        viewCyclingTour = (ActivityTypeView) view.findViewById(R.id.view_cycling_tour);
        viewCyclingCompetition = (ActivityTypeView) view.findViewById(R.id.view_cycling_competition);
        // From this point the generic findViewById infers the target type, so no cast is written.
        // The result is the same as with the explicit casts above.
        viewCyclingGravel = view.findViewById(R.id.view_cycling_gravel);

        tvSumRise = view.findViewById(R.id.tv_sum_rise);
        tvUnitRise = view.findViewById(R.id.tv_unit_rise);

        tvAvgSpeed = view.findViewById(R.id.tv_avg_speed);
        tvAvgSpeedUnit = view.findViewById(R.id.tv_avg_speed_unit);

        tvSumCal = view.findViewById(R.id.tv_sum_cal);
        tvUnitCal = view.findViewById(R.id.tv_unit_cal);
    }
}
