/*
 * Pairs the distance-elevation series for an elevation chart with its per-level climb analysis.
 * Both lists are public fields that also have getters and setters. With the no-argument
 * constructor, both stay null until they are set.
 */
package com.belrerio.mema.bean;

import java.util.List;

/**
 * 请求海拔图数据的返回
 */
public class DisEleListEleAnalysisVo {
    public DisEleListEleAnalysisVo(){}

    /**
     * Stores both list references as given, without copying, so later changes to the caller's
     * lists show through this object.
     */
    public DisEleListEleAnalysisVo(List<double[]> disEle, List<EleAnalysisResponseVo> eleAnalysis) {
        this.disEle = disEle;
        this.eleAnalysis = eleAnalysis;
    }

    /**
     * 距离-海拔集合[[距离1,海拔1],[距离2,海拔2]]
     */
    public List<double[]> disEle;


    /**
     * 等级集合
     */
    public List<EleAnalysisResponseVo> eleAnalysis;

    public List<double[]> getDisEle() {
        return disEle;
    }

    public void setDisEle(List<double[]> disEle) {
        this.disEle = disEle;
    }

    public List<EleAnalysisResponseVo> getEleAnalysis() {
        return eleAnalysis;
    }

    public void setEleAnalysis(List<EleAnalysisResponseVo> eleAnalysis) {
        this.eleAnalysis = eleAnalysis;
    }
}
