/*
 * Holds paging values and a session with a boxed Long id and a languageType int; the id stays null
 * when unset, while languageType and the page values fall back to 0.
 */
package com.belrerio.mema.network.bean.request;

public class PageSessionRequest {
    private int pageNum;
    private int pageSize;
    private String session;
    private Long id;
    private int languageType;

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }
}
