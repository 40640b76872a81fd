/*
 * Simplifies a track of PointInfo positions with the Douglas-Peucker method, keeping only the
 * points that bend the path more than a tolerance. dealData is the entry point and fixes that
 * tolerance at 0.7. DouglasPeucker finds the middle point farthest from the line joining the first
 * and last points, using H. If that gap is over the tolerance, it splits there and recurses on
 * both halves. Otherwise it keeps only the two end points. H gets the gap from the triangle's
 * three side lengths through helen.
 */
package com.belrerio.mema.utils;

import android.util.Log;

import com.belrerio.mema.bean.PointInfo;

import java.util.ArrayList;
import java.util.List;

public class DouglasPeuckerUtil {

    private static final String TAG = "DouglasPeucker";

    /**
     * Logs the point count before and after so the effect of the 0.7 tolerance can be seen; the
     * tolerance is in the same unit that MapUtils.getDistance returns.
     */
    public static List<PointInfo> dealData(List<PointInfo> pointInfos) {

        Log.e(TAG, "压缩前pointInfoList==" + pointInfos.size());

        List<PointInfo> compassList = DouglasPeucker(pointInfos, 0.7d);

        Log.e(TAG, "压缩后compassList==" + compassList.size());

        return compassList;
    }

    /**
     * 道格拉斯-普克算法
     * pointArrList 点集合
     * offset 偏移距离值
     */
    public static List<PointInfo> DouglasPeucker(List<PointInfo> pointArrList, double offset) {
        // Only points 1 to num-2 are scanned, so a list of one or two points ends in the else
        // branch with just its end points. An empty list throws at get(0).
        double disMax = 0; //所有点到直线的最大的值
        int index = 0;    //下标
        int num = pointArrList.size();  //点数
        for (int i = 1; i < num - 1; i++) {
            double d = H(pointArrList.get(i), pointArrList.get(0), pointArrList.get(num - 1));
            if (d > disMax) {
                disMax = d;
                index = i;
            }
        }
        List<PointInfo> resultList = new ArrayList<>();
        if (disMax > offset) { //最远点超出偏移值，在该点处分割
            //解决此类问题的最好办法是递归。我们先将原始的数据的首尾坐标点画一条直线，求出其他点到这条直线的距离并记录最大的距离，
            //当这个距离大于指定的参数d时，保留此点
            //则这条线变成两条线，再对这两条线进行上一操作，直到每一段线所有的点到线的距离小于参数d为止
            List<PointInfo> recList1 = new ArrayList<>();
            List<PointInfo> recList2 = new ArrayList<>();
            // Both halves share the split point, for example num=5 and index=2 give
            // recList1=[0,1,2] and recList2=[2,3,4], so each half keeps it as an end point.
            for (int j = 0; j < num; j++) {
                if (j <= index) {
                    recList1.add(pointArrList.get(j));
                    if (j == index) {
                        recList2.add(pointArrList.get(j));
                    }
                } else {
                    recList2.add(pointArrList.get(j));
                }
            }
            List<PointInfo> list1 = DouglasPeucker(recList1, offset);

            List<PointInfo> list2 = DouglasPeucker(recList2, offset);
            // 分割点已包含在前半段结果中
            list2.remove(0);
            list1.addAll(list2);
            return list1;
        } else {
            //如果点到直线的最大距离小于参数d时，当前直线的所有中间点都被删除，我们只记录当前直线的首尾坐标
            resultList.add(pointArrList.get(0));
            resultList.add(pointArrList.get(num - 1));
        }
        return resultList;
    }


    //点到直线距离计算
    public static double H(PointInfo point, PointInfo lineStartPoint, PointInfo lineEndPoint) {
        double a, b, c, distanceLine;
        a = MapUtils.getDistance(point.getLng(), point.getLat(), lineStartPoint.getLng(), lineStartPoint.getLat());
        b = MapUtils.getDistance(point.getLng(), point.getLat(), lineEndPoint.getLng(), lineEndPoint.getLat());
        c = MapUtils.getDistance(lineStartPoint.getLng(), lineStartPoint.getLat(), lineEndPoint.getLng(), lineEndPoint.getLat());
        distanceLine = c;//两点间直线距离

        // When the two end points coincide, the triangle has no base, so the distance to the start
        // point is used instead.
        if (distanceLine == 0) {//首尾两点坐标重合，点到直线的距离即到其中一个点的距离
            return a;
        }
        //海伦公式求面积S = √p(p - a)(p - b)(p - c)
        //底边c
        //c边上的高线distance = 面积S * 2 / c
        double v = helen(a, b, c);
        // Height is twice the area over the base, for example sides a=3, b=4, c=5 give area 6 and
        // height 12/5=2.4.
        return v * 2 / c;
    }

    //海伦公式 已知三角形的三边求面积
    public static double helen(double a, double b, double c) {
        // p is the half perimeter, for example sides 3, 4 and 5 give p=6 and sqrt(6*3*2*1)=6.
        double p = (a + b + c) / 2;
        return Math.sqrt(p * (p - a) * (p - b) * (p - c));
    }
}
