/*
 * Holds one help entry with name and URL in a default form and an en form, plus an esName with no
 * matching URL field.
 */
package com.belrerio.mema.network.bean.response;

public class CommonProblemResponse {
    private String enName;
    private String name;
    private String enUrl;
    private String url;
    private String esName;

    public String getEnName() {
        return enName;
    }

    public String getName() {
        return name;
    }

    public String getEnUrl() {
        return enUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getEsName() {
        return esName;
    }
}
