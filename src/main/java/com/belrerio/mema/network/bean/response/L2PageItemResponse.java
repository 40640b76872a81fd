/*
 * Carries one page item with a name, a type number, a remarks name and an int dataType, plus a
 * nested ltDataList of LoData entries that add dataNo and their own dataType. Every accessor only
 * reads or overwrites a field, with no checks or conversion.
 */
package com.belrerio.mema.network.bean.response;

import java.util.List;

public class L2PageItemResponse {
    private String dataName;
    private int dataTypeNo;
    private String remarksName;
    /**
     * dataType and dataTypeNo are separate fields with no link kept between them. When unset, both
     * stay 0, so a 0 here cannot be told apart from a value that was never supplied.
     */
    private int dataType;


    /**
     * The element type is this class's own nested LoData, not the one in L1PageItemResponse, even
     * though both share the simple name, so imports must name the right outer class. The list is
     * null until set.
     */
    private List<LoData> ltDataList;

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

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public List<LoData> getLtDataList() {
        return ltDataList;
    }

    public void setLtDataList(List<LoData> ltDataList) {
        this.ltDataList = ltDataList;
    }

    public static class LoData {
        private int dataTypeNo;
        private int dataNo;
        private int dataType;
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

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }
    }
}
