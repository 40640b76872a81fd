/*
 * Mirrors L1PageItemResponse in shape: a page item with a name, a type number and a remarks name,
 * plus an eoDataList of nested EoData entries that add a dataNo. The accessors only read or
 * overwrite fields.
 */
package com.belrerio.mema.network.bean.response;

import java.util.List;

public class PageItemResponse {

    private String dataName;
    private int dataTypeNo;
    private String remarksName;
   /**
    * This is null until setEoDataList runs. The same list reference is stored and returned, so
    * edits a caller makes after setting it show up here too.
    */
   private List<EoData> eoDataList;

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

    public List<EoData> getEoDataList() {
        return eoDataList;
    }

    public void setEoDataList(List<EoData> eoDataList) {
        this.eoDataList = eoDataList;
    }

    /**
     * A separate nested type from the LoData classes, though its fields match
     * L1PageItemResponse.LoData. Values cannot be passed between the two types without copying
     * field by field.
     */
    public static class EoData {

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
