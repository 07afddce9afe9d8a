package com.lanlatia.Retrofit;

/**
 * One CMS entry; its description is HTML.
 */
public class CmsContentData {

    private String description;

    public String getDescription() {
        return description;
    }
}
