package com.mirefen.sport.version;

import com.mirefen.sport.bean.mianyang.BaseResponse;

/**
 * Update check reply; message holds the download base url, the result the link and release notes.
 */
public class VersionResponse extends BaseResponse<VersionResponse.Version> {

    public static class Version {
        String linkUrl;
        String remark;

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getRemark() {
            return remark;
        }
    }
}
