/*
 * Holds one page item as a name, a type number and a remarks name, plus a nested list of LoData
 * entries that repeat those three fields and add a dataNo. The class has no logic. Each getter
 * returns the field as last stored and each setter overwrites it, so state is shared only by
 * reference through the list.
 */
package com.belrerio.mema.network.bean.response;

import java.util.List;

public class L1PageItemResponse {

    private String dataName;
    private int dataTypeNo;
    private String remarksName;
    /**
     * This is null until setLoDataList is called. The getter hands back the same list reference it
     * was given, so changes made through either side are seen by both.
     */
    private List<LoData> loDataList;

    public int getDataTypeNo() {
        return dataTypeNo;
    }

    public void setDataTypeNo(int dataTypeNo) {
        this.dataTypeNo = dataTypeNo;
    }

    public String getRemarksName() {
        return remarksName;
    }

    public void setRemarksName(String remarksName) {
        this.remarksName = remarksName;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public List<LoData> getLoDataList() {
        return loDataList;
    }

    public void setLoDataList(List<LoData> loDataList) {
        this.loDataList = loDataList;
    }

    public static class LoData {

        private int dataTypeNo;
        private int dataNo;
        private String remarksName;
        private String dataName;

        public int getDataTypeNo() {
            return dataTypeNo;
        }

        public void setDataTypeNo(int dataTypeNo) {
            this.dataTypeNo = dataTypeNo;
        }

        public int getDataNo() {
            return dataNo;
        }

        public void setDataNo(int dataNo) {
            this.dataNo = dataNo;
        }

        public String getRemarksName() {
            return remarksName;
        }

        public void setRemarksName(String remarksName) {
            this.remarksName = remarksName;
        }

        public String getDataName() {
            return dataName;
        }

        public void setDataName(String dataName) {
            this.dataName = dataName;
        }
    }
}
