/*
 * Shows an altitude profile chart for a route, with coloured slope segments and a list of slope
 * sections. The route data comes from routeViewModel.altitudeChartData, and the max and min
 * altitude and map type come from intent extras. onCreate must fill eleAnalysisResponseVoList
 * before showLineChart, because addSlopeLine reads that field to add one dataset per slope section
 * on top of the filled base profile. Labels and values use the user's distance and altitude units.
 * A highlight guide is shown once per user, and the help icon opens an H5 page.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.belrerio.mema.adapter.SlopeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.guide.CenterPosCallBack;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.BaseLightShape;

public class AltitudeAnalysisActivity extends BaseActivity implements View.OnClickListener {

  private LinearLayout llBack;
  private TextView tvChartItem1;
  private TextView tvChartItem2;
  private ImageView ivHelp;
  private TextView tvUnit;
  private MyLineChart lineChart;
  private TextView tvDistance;
  private TextView tvSlopUp;
  private TextView tvAvgAltitude;
  private TextView tvSeDistance;
  private RecyclerView rvContent;
  /**
   * Slope sections shared by the list adapter and addSlopeLine. If it is null, the chart shows
   * only the base profile and the list stays empty.
   */
  private List<EleAnalysisResponseVo> eleAnalysisResponseVoList;
  private LinearLayout viewTitle;
  private ImageView ivBack;
  private TextView tvGuide;
  private TextView tvLev;
  private HighLight mHightLight;

  private int mapType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_altitude_analysis);

    initView();

    Intent intent = getIntent();

    mapType = intent.getIntExtra("mapType", 0);
    double maxAltitude = intent.getDoubleExtra("maxAltitude", 0);
    double minAltitude = intent.getDoubleExtra("minAltitude", 0);

    llBack.setOnClickListener(this);
    ivHelp.setOnClickListener(this);

    // 图表的海拔单位显示
    UnitBean maxAltitudeLimit = UnitConversionUtil.altitudeSetting1(maxAltitude);
    // getValue() returns a string in the user's altitude unit. Later it is parsed with
    // Double.parseDouble to size the Y axis, so it must be numeric.
    UnitBean minAltitudeLimit = UnitConversionUtil.altitudeSetting1(minAltitude);
    String max = getResString(R.string.warning_max) + ":" + maxAltitudeLimit.getValue();
    tvChartItem1.setText(max);
    String min = getResString(R.string.warning_min) + ":" + minAltitudeLimit.getValue();
    tvChartItem2.setText(min);
    String altitudeStr = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
    tvUnit.setText(altitudeStr);

    String KM = UnitConversionUtil.getUnit();
    tvDistance.setText(String.format(getResString(R.string.chart_distance), KM));

    String altitudeUnit = UnitConversionUtil.getAltitudeUnit();
    tvSlopUp.setText(String.format(getResString(R.string.slop_up), altitudeUnit));

    // Uses full-width parentheses around the percent sign, unlike the other headers, which come
    // from format strings.
    tvAvgAltitude.setText(getResString(R.string.avg_altitude) + "（%）");
    tvSeDistance.setText(String.format(getResString(R.string.start_end_distance), KM));


    // The divider, layout manager and adapter are set up only when both the chart data and its
    // slope list exist.
    if (routeViewModel.altitudeChartData != null) {
      eleAnalysisResponseVoList = routeViewModel.altitudeChartData.getEleAnalysis();
      if (eleAnalysisResponseVoList != null) {
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResDrawable(R.drawable.custom_divider);
        decoration.setDrawable(drawable);
        rvContent.addItemDecoration(decoration);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvContent.setLayoutManager(linearLayoutManager);
        SlopeAdapter slopeAdapter = new SlopeAdapter(R.layout.item_slope, eleAnalysisResponseVoList);
        rvContent.setAdapter(slopeAdapter);
      }

    }

    initLineChart();
    // Index 1 becomes the Y minimum and index 0 the step, with five steps up to the maximum. For
    // example, [100, 200] gives an axis from 200 to 700, and the six forced labels fall at 200,
    // 300, …, 700.
    int[] altitudeDifference = ChartUtils.getAltitudeDifference(Double.parseDouble(maxAltitudeLimit.getValue()), Double.parseDouble(minAltitudeLimit.getValue()));
    DisEleListEleAnalysisVo disEleListEleAnalysisVo = routeViewModel.altitudeChartData;
    Drawable drawable = getResDrawable(R.drawable.fade_ele_1);
    int color = getResColor(R.color.main_color);
    showLineChart(disEleListEleAnalysisVo, drawable, color, altitudeDifference[1] + altitudeDifference[0] * 5, altitudeDifference[1]);
    // The guide is saved before it is shown, so it appears only once for this user under guide id
    // 2.
    if (DbUtils.needGuide(Constant.comm_user_id, 2)) {
      DbUtils.saveGuide(Constant.comm_user_id, 2);
      showGuideView();
    }
    setApplyStatusBars(viewTitle);
    setApplyNavigationBars();
  }

  /**
   * Each disEle entry holds distance at [0] and altitude at [1]. If the data or the list is null
   * or empty, the method returns before the chart is touched.
   */
  private void showLineChart(DisEleListEleAnalysisVo disEleListEleAnalysisVo, Drawable drawable, int color, double maxRangeAxis, double minRangeAxis) {
    Log.i("showLineChart", "max=" + maxRangeAxis + "min=" + minRangeAxis);

    if (disEleListEleAnalysisVo == null) {
      return;
    }
    List<double[]> disEle = disEleListEleAnalysisVo.disEle;
    if (disEle == null || disEle.size() == 0) {
      return;
    }

    lineChart.clear();
    YAxis leftAxis = lineChart.getAxisLeft();
    leftAxis.setLabelCount(6, false);

    // 先把限制线移除
    leftAxis.removeAllLimitLines();

    LineData data = lineChart.getData();

    if (data != null && data.getDataSetCount() > 0) {
      data.removeDataSet(0);
    }



    // Zero bottom space and a forced label count of 6 make the axis start exactly at minRangeAxis
    // and spread the labels evenly up to maxRangeAxis.
    leftAxis.setSpaceBottom(0f);
    leftAxis.setValueFormatter(new ValueFormatter() {
      @Override
      public String getFormattedValue(float value) {

        return String.valueOf(Math.round(value));
      }
    });
    leftAxis.setAxisMinimum((float) minRangeAxis); // 设置 y 从
    leftAxis.setAxisMaximum((float) maxRangeAxis); // 设置 y 到
    leftAxis.setLabelCount(6, true);

    List<Entry> values = new ArrayList<>();
    double startDis = disEle.get(0)[0];
    for (double[] sportDetail : disEle) {
      // X is the distance from the first point, so distances 1500…4500 plot as 0…3000. Y is
      // converted to the user's altitude unit to match the axis range.
      values.add(new Entry((float) (sportDetail[0] - startDis), UnitConversionUtil.altitudeData(sportDetail[1])));
    }
    double startDisance = disEle.get(0)[0];
    double endDis = disEle.get(disEle.size() - 1)[0];
    double difDis = endDis - startDisance;
    XAxis X = lineChart.getXAxis();
    X.setAxisMinimum(0f);
    X.setAxisMaximum((float) difDis);
    X.setLabelCount(5, true);
    X.setAvoidFirstLastClipping(true);
    X.setValueFormatter(new ValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        // The float position is truncated to an int before distanceSetting formats it with the
        // distance unit.
        return UnitConversionUtil.distanceSetting((int) value).getValue() + " " + UnitConversionUtil.getUnit();
      }
    });

    LineDataSet set1 = new LineDataSet(values, "");
    set1.setDrawIcons(true);
    set1.setLineWidth(1.0f);
    set1.setDrawCircleHole(false);
    set1.setDrawValues(false);
    set1.setDrawCircles(false);
    set1.setColor(color);
    set1.setFormLineWidth(1f);
    set1.setFormSize(5f);
    set1.setHighlightEnabled(false);

    set1.setIconsOffset(MPPointF.getInstance(5f, 5f));
    // The fill reaches down to the axis minimum rather than to zero, so the shading stays inside
    // the plotted range.
    set1.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
    set1.setDrawFilled(true);
    set1.setFillDrawable(drawable);
    ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    dataSets.add(set1); // add the data sets

    // The slope datasets are added after the base profile, so they are drawn over it.
    addSlopeLine(dataSets, disEle);

    // create a data object with the data sets
    data = new LineData(dataSets);
    lineChart.setData(data);

    lineChart.invalidate();
  }

  /**
   * For each section, only the points whose index lies between getStartDisIndex and
   * getEndDisIndex, both ends included, are taken. The same startDis offset keeps them aligned
   * with the base profile. For example, start 3 and end 7 gives points 3 to 7, with the level
   * badge on point 7.
   */
  private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> disEle) {
    if (eleAnalysisResponseVoList != null) {

      for (int i = 0; i < eleAnalysisResponseVoList.size(); i++) {
        // 去创建坡度线
        List<Entry> values = new ArrayList<>();
        double startDis = disEle.get(0)[0];

        for (int j = 0; j < disEle.size(); j++) {
          if (j >= eleAnalysisResponseVoList.get(i).getStartDisIndex() && j <= eleAnalysisResponseVoList.get(i).getEndDisIndex()) {
            if (j == eleAnalysisResponseVoList.get(i).getEndDisIndex()) {
              // 显示坡度等级
              BitmapDrawable bitmapDrawable = null;
              int level = eleAnalysisResponseVoList.get(i).getLevel();
              // Level 0 uses its own badge layout with no number. Levels 1–3 get matching text and
              // backgrounds, and any other value, including negative or above 4, shows the "4"
              // badge.
              if (level == 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_chart_lev_0, null);

                // The bitmap from BitmapUtils.generate(view) is wrapped as a drawable and attached
                // to the section's last entry as its icon.
                Bitmap bitmap = BitmapUtils.generate(view);
                bitmapDrawable = new BitmapDrawable(bitmap);
              } else {
                View view = LayoutInflater.from(this).inflate(R.layout.view_chart_lev, null);
                TextView tvChartLev = view.findViewById(R.id.tv_lev);
                if (level == 1) {
                  tvChartLev.setText("1");
                  tvChartLev.setBackgroundResource(R.drawable.bg_lev_1);

                } else if (level == 2) {
                  tvChartLev.setText("2");
                  tvChartLev.setBackgroundResource(R.drawable.bg_lev_2);
                } else if (level == 3) {
                  tvChartLev.setText("3");
                  tvChartLev.setBackgroundResource(R.drawable.bg_lev_3);
                } else {
                  tvChartLev.setText("4");
                  tvChartLev.setBackgroundResource(R.drawable.bg_lev_4);
                }
                Bitmap bitmap = BitmapUtils.generate(view);
                bitmapDrawable = new BitmapDrawable(bitmap);

              }
              values.add(new Entry((float) (disEle.get(j)[0] - startDis), UnitConversionUtil.altitudeData(disEle.get(j)[1]), bitmapDrawable));
            } else {
              values.add(new Entry((float) (disEle.get(j)[0] - startDis), UnitConversionUtil.altitudeData(disEle.get(j)[1])));
            }
          }
        }

        LineDataSet set1 = new LineDataSet(values, "");
        // Icons must be enabled on this set for the end-point badge to be drawn.
        set1.setDrawIcons(true);
        set1.setLineWidth(2.0f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        int level = eleAnalysisResponseVoList.get(i).getLevel();
        if (level == 0) {
          set1.setColor(getResColor(R.color.slope_lev_0));
          set1.setLabel("HC");

        } else if (level == 1) {
          set1.setColor(getResColor(R.color.slope_lev_1));
          set1.setLabel("1");

        } else if (level == 2) {
          set1.setColor(getResColor(R.color.slope_lev_2));
          set1.setLabel("2");
        } else if (level == 3) {
          set1.setColor(getResColor(R.color.slope_lev_3));
          set1.setLabel("3");
        } else if (level == 4) {
          set1.setColor(getResColor(R.color.slope_lev_4));
          set1.setLabel("4");
        } else {
          // A level outside 0–4 gets the main colour and keeps the empty label.
          set1.setColor(getResColor(R.color.main_color));

        }

        set1.setFormLineWidth(1f);
        set1.setFormSize(5f);
        set1.setHighlightEnabled(false);
        dataSets.add(set1); // add the data sets
      }

    }
  }

  private void initView() {
    llBack = findViewById(R.id.ll_back);
    tvChartItem1 = findViewById(R.id.tv_chart_item1);
    tvChartItem2 = findViewById(R.id.tv_chart_item2);
    ivHelp = findViewById(R.id.iv_help);
    tvUnit = findViewById(R.id.tv_unit);
    lineChart = findViewById(R.id.lineChart);
    tvDistance = findViewById(R.id.tv_distance);
    tvSlopUp = findViewById(R.id.tv_slop_up);
    tvAvgAltitude = findViewById(R.id.tv_avg_altitude);
    tvSeDistance = findViewById(R.id.tv_se_distance);
    rvContent = findViewById(R.id.rv_content);
    viewTitle = findViewById(R.id.view_title);
    ivBack = findViewById(R.id.iv_back);
    tvGuide = findViewById(R.id.tv_guide);
    tvLev = findViewById(R.id.tv_lev);
  }

  // 配置线性图表
  private void initLineChart() {
    // Sets the static styling; onCreate calls it before showLineChart. Only X zooming is allowed,
    // and the X range cannot be zoomed below 6 units.
    lineChart.setVisibleXRangeMinimum(6f);
    lineChart.setDrawGridBackground(false);
    Legend legend = lineChart.getLegend();
    legend.setEnabled(false);
    Description description = lineChart.getDescription();
    description.setEnabled(false);
    YAxis rightAxis = lineChart.getAxisRight();
    rightAxis.setEnabled(false);
    lineChart.setDrawBorders(false);
    lineChart.setScaleYEnabled(false);
    lineChart.setExtraRightOffset(20f);
    // The chart draws values and icons, including the slope badges, only while the total entry
    // count across all datasets stays below this limit times the X zoom.
    lineChart.setMaxVisibleValueCount(2000);

    YAxis leftAxis = lineChart.getAxisLeft();
    leftAxis.setTextColor(getResColor(R.color.black_9));
    leftAxis.setTextSize(8f);
    leftAxis.setDrawAxisLine(true);
    leftAxis.setXOffset(13f);
    leftAxis.enableGridDashedLine(10f, 10f, 0f);

    XAxis X = lineChart.getXAxis();
    X.setDrawGridLines(false);
    X.setPosition(XAxis.XAxisPosition.BOTTOM);
    X.setGranularity(1f);
    X.setTextColor(getResColor(R.color.black_6));
    X.setTextSize(8f);

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.ll_back) {
      finish();
    } else if (id == R.id.iv_help) {
      if (isFastClick()) {
        return;
      }
      // Opens help page 10 with the mapType taken from the intent.
      showH5(10, mapType);
    }

  }

  /**
   * The guide is anchored on tv_guide with the guide_chart_detail layout, and the shape does
   * nothing, so no cutout is drawn. Intercept makes touches hit the overlay, and a tap removes it.
   * show() waits for the layout callback so the anchor's position is known.
   */
  private void showGuideView() {
    mHightLight = new HighLight(this)
        .autoRemove(false)
        .intercept(true)
        .setClickCallback(() -> mHightLight.remove())
        .setOnLayoutCallback(() -> {
          mHightLight.addHighLight(R.id.tv_guide, R.layout.guide_chart_detail,
              new CenterPosCallBack(),
              new BaseLightShape() {
                @Override
                protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {

                }

                @Override
                protected void resetRectF4Shape(RectF rectF, float dx, float dy) {

                }
              }
          );
          mHightLight.show();
        });

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mHightLight != null) {
      // Removes the guide overlay only if it was created.
      mHightLight.remove();
    }
  }
}
