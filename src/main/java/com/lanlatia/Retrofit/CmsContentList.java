package com.lanlatia.Retrofit;

import java.util.List;

/**
 * The CMS answer: {"status": ..., "message": ..., "cmscontentdata": [...]}.
 */
public class CmsContentList {

    private String status;
    private String message;
    private List<CmsContentData> cmscontentdata;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<CmsContentData> getCmscontentdata() {
        return cmscontentdata;
    }
}
