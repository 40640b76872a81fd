/*
 * Returns two lookup lists at once: language entries, each with a name, number and remark, and
 * ring entries, each with an int perimeter and a typeO String. Both lists and all nested fields
 * have getters only, and the nested classes are static, so they can be built without an outer
 * instance.
 */
package com.belrerio.mema.network.bean.response;

import java.util.List;

public class CommonDataResponse {
    private List<LanguageListBean> languageList;
    private List<RinglistBean> ringlist;

    public List<LanguageListBean> getLanguageList() {
        return languageList;
    }

    public List<RinglistBean> getRinglist() {
        return ringlist;
    }

    public static class LanguageListBean {
        private String languageName;
        private int num;
        private String remark;

        public String getLanguageName() {
            return languageName;
        }

        public int getNum() {
            return num;
        }

        public String getRemark() {
            return remark;
        }
    }

    public static class RinglistBean {
        private int perimeter;
        private String typeO;

        public int getPerimeter() {
            return perimeter;
        }

        public String getTypeO() {
            return typeO;
        }
    }
}
