/*
 * Finds climbs in an elevation profile given as [distance, elevation] pairs, which getEleAnalysis
 * expects in increasing distance. It walks the points, tracking a low starting point and the top
 * of the current descent. It closes a segment when the drop since the last rise reaches 5 or the
 * gradient from the low point falls below 1.5%. Each closed segment is kept only if verification
 * passes, and is graded by qeurySlopeLevel. extractDisEleList thins profiles longer than 1000
 * points, keeps each segment's endpoints, and records their positions in the thinned list.
 */
package com.belrerio.mema.utils;

import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.EleAnalysisResponseVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SlopeUtil {

    /**
     * Returns null for a null or empty list, otherwise a list that may be empty.
     */
    public static List<EleAnalysisResponseVo> getEleAnalysis(List<double[]> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<EleAnalysisResponseVo> codeInfoList = new ArrayList<>();
        double[] startPoint = null;//起点
        int startIndex = 0;//起点下标
        int minStartIndex = 0;//最小值起点下标，用于判断间断
        double OldD = 0;//上回叠加
        for (int index = 0; index < list.size(); index++) {
            double[] endPoint = list.get(index);//终点
            //================确定起点
            if (index == 0) {
                startPoint = endPoint;
                minStartIndex = index;//把第一个点作为最小值起点
            } else if (index > 0) {
                //当前终点高程值>起始点高程值 起始点挪到当前终点
                if (endPoint[1] > startPoint[1]) {
                    // startPoint is always the previous point, so startIndex ends up at the last
                    // point that rose, which is the top of any descent that follows; a rise also
                    // resets the accumulated drop.
                    startIndex = index;
                    startPoint = endPoint;
                    OldD = 0;//上回叠加清零
                } else if (endPoint[1] < startPoint[1]) {//如果终点高程值<起始点高程值->计算range
                    // Distance and gain are measured from the low point to the current point, so
                    // the 1.5% test uses the average gradient of the whole stretch.
                    double range = BigDecimalUtils.sub(endPoint[0], list.get(minStartIndex)[0]);//终点距离-最小距离起点
                    double height = BigDecimalUtils.sub(endPoint[1], list.get(minStartIndex)[1]);//终点高程-最小高程起点
                    // Consecutive drops add up; for example, elevations 104, 103, 101, 99 give D
                    // of 1, then 3, then 5, which closes the segment with its top at 104.
                    double D = BigDecimalUtils.sub(startPoint[1], endPoint[1]);//这次的下降高程(起点-终点) OldD:上回叠加
                    D += OldD;
                    OldD = D;//叠加,下降高程
                    try {
                        //坡度小于0.015(1.5%)或累计下降高程达到5时，结算当前爬坡段
                        if (BigDecimalUtils.div(height, range, 3) < 0.015 || D >= 5) {
                            range = BigDecimalUtils.sub(list.get(startIndex)[0], list.get(minStartIndex)[0]);//最大起点-最小值起点
                            height = BigDecimalUtils.sub(list.get(startIndex)[1], list.get(minStartIndex)[1]);//最大起点-最小值起点
                            // A zero-length climb is not saved, which also keeps verification from
                            // dividing by zero.
                            //检查最小值下标到最大起点差值是否满足条件,坡度大于1.5%
                            if (range > 0 && verification(height, range)) {
                                //坡度等级计算 最小值起点下标 最大起点下标 最小值起点到最大起点高程差 最小高程值
                                int level = qeurySlopeLevel(height, list.get(minStartIndex)[1]);
                                EleAnalysisResponseVo codeInfo = new EleAnalysisResponseVo(level, height, list.get(minStartIndex)[0], list.get(startIndex)[0], minStartIndex, startIndex);
                                codeInfoList.add(codeInfo);
                            }
                            // The next point becomes the new low point and is skipped as an end
                            // point, because index jumps to it and the loop then advances past it;
                            // after the final point there is no reset.
                            if (index + 1 < list.size()) {
                                minStartIndex = index + 1;//最小值起点+1
                                startIndex = minStartIndex;
                                OldD = 0;
                                endPoint = list.get(minStartIndex);
                                //下一个点已作为新起点，跳过
                                index = minStartIndex;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Keeps startPoint as the previous point for the next comparison.
            startPoint = endPoint;

        }
        if (list.size() - minStartIndex != 0) {
            // Whatever stretch remains after the last reset is measured from the low point to the
            // final point and checked in the same way.
            double range = BigDecimalUtils.sub(list.get(list.size() - 1)[0], list.get(minStartIndex)[0]);//终点距离-最小距离起点
            double height = BigDecimalUtils.sub(list.get(list.size() - 1)[1], list.get(minStartIndex)[1]);//终点高程-最小高程起点
            if (range > 0) {
                if (verification(height, range)) {
                    int level = qeurySlopeLevel(height, list.get(minStartIndex)[1]);
                    EleAnalysisResponseVo codeInfo = new EleAnalysisResponseVo(level, height, list.get(minStartIndex)[0], list.get(startIndex)[0], minStartIndex, startIndex);
                    codeInfoList.add(codeInfo);
                }
            }
        }
        return codeInfoList;
    }

    /**
     * 检查项
     *
     * @param height 高程差(坡度)
     * @param range  距离(坡度)
     * @return true 将被保存
     */
    public static boolean verification(double height, double range) {
        // A segment is kept only with at least 100 of gain, at least 1000 of distance and a
        // gradient of 0.015 or more; for example, 150 over 5000 gives 0.03 and passes, while 150
        // over 20000 fails. Callers pass only range > 0.
        try {
            // Division with scale 3 rounds the gradient to three decimals before it is compared.
            double rang = BigDecimalUtils.div(height, range, 3);//坡度阈值0.015（1.5%）
            //高程差小于100,距离小于1000，坡度小于0.015(1.5%)不保存
            if (height < 100 || range < 1000 || rang < 0.015) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 对裁切后的数据进行抽取(距离高程对)
     *
     * @param list         距离高程对
     * @param codeInfoList 坡度计算后的对应比例
     * @return 距离高程值
     */
    public static DisEleListEleAnalysisVo extractDisEleList(List<double[]> list, List<EleAnalysisResponseVo> codeInfoList) {
        // A null list returns an empty result from the default constructor, and a list of 1000
        // points or fewer is passed through unchanged.
        DisEleListEleAnalysisVo mDisEleListEleAnalysisVo = new DisEleListEleAnalysisVo();
        List<double[]> newList = new ArrayList<>();
        if (list != null) {
            if (list.size() > 1000) {
                // The step is multiple + 1; for example, 2500 points give multiple 2 and step 3,
                // so 834 points are sampled before the last one is added.
                int multiple = list.size() / 1000;
                for (int i = 0; i < list.size(); i = i + multiple + 1) {
                    newList.add(list.get(i));
                }
                // The last point is appended even if sampling already took it.
                newList.add(list.get(list.size() - 1));

                if (codeInfoList != null) {
                    for (EleAnalysisResponseVo codeInfo : codeInfoList) {
                        // Segment endpoints are added so they survive thinning.
                        newList.add(list.get(codeInfo.getStartOriginalIndex()));
                        newList.add(list.get(codeInfo.getEndOriginalIndex()));
                    }
                    List<double[]> newList1 = new ArrayList<>();
                    // double[] compares by identity, so the HashSet removes repeats of the same
                    // array object, such as the re-added last point, but keeps distinct arrays
                    // with equal values.
                    newList1.addAll(new HashSet<>(newList));
                    // Sorting by distance restores the order the HashSet lost.
                    Collections.sort(newList1, new Comparator<double[]>() {
                        @Override
                        public int compare(double[] point1, double[] point2) {
                            return Double.compare(point1[0], point2[0]);
                        }
                    });
                    // Each segment gets the positions of its start and end distances in the
                    // thinned list; because of the else-if, a point equal to both distances sets
                    // only the start.
                    for (int i = 0; i < newList1.size(); i++) {
                        double key = newList1.get(i)[0];
                        for (EleAnalysisResponseVo codeInfo : codeInfoList) {
                            if (codeInfo.getStartDistance() == key) {
                                codeInfo.setStartDisIndex(i);
                            } else if (codeInfo.getEndDistance() == key) {
                                codeInfo.setEndDisIndex(i);
                            }
                        }
                    }
                    return new DisEleListEleAnalysisVo(newList1, codeInfoList);
                }
                // Without segments the sampled list is returned unsorted and undeduplicated, so
                // the last point may appear twice.
                return new DisEleListEleAnalysisVo(newList, codeInfoList);
            } else {
                mDisEleListEleAnalysisVo = new DisEleListEleAnalysisVo(list, codeInfoList);

            }
        }
        return mDisEleListEleAnalysisVo;
    }

    /**
     * 坡度等级计算
     * 高度(160及以下)、(160-410)、(410-660)、(660-910)、910以上
     *
     * @param height        高度
     * @param minFitYPanton 最小海拔
     * @return 坡度等级
     */
    public static int qeurySlopeLevel(double height, double minFitYPanton) {
        // Gain of 160 or less gives 4, up to 410 gives 3, up to 660 gives 2, up to 910 gives 1,
        // and more gives 0. A low point at elevation 1000 or higher lowers the level by one; for
        // example, gain 500 starting at 1200 gives 2, then 1.
        int a = 4;
        if (height <= 160) {
            a = 4;
        } else if (height <= 410) {
            a = 3;
        } else if (height <= 660) {
            a = 2;
        } else if (height <= 910) {
            a = 1;
        } else {
            a = 0;
        }
        if (minFitYPanton >= 1000) {
            a--;
        }
        // Gain above 910 starting at 1000 or higher would drop to -1, so it is clamped to 0.
        if (a < 0) {
            a = 0;
        }
        if (a > 4) {
            a = 4;
        }
        return a;
    }
}
