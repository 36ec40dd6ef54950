/*
 * Login request carrying the user name and password constants from TaiZhouUnicomSyncUtils; the
 * token step builds it and posts it.
 */
package com.mirefen.sport.bean.taizhouunicom;

import com.mirefen.sport.bean.Machine;

public class TaiZhouUnicomTokenRequest extends TaiZhouUnicomBaseRequest {

    public String name = TaiZhouUnicomSyncUtils.USER_NAME;
    public String passwd = TaiZhouUnicomSyncUtils.PASSWD;

    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/"))
            return "vision/login";
        else
            return "/vision/login";
    }
}
