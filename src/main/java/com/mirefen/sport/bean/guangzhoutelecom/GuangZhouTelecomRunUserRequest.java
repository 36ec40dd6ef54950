/*
 * Sends the parent's request to the "runuser" path, with the slash check keeping one separator.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.mirefen.sport.bean.Machine;

public class GuangZhouTelecomRunUserRequest extends GuangZhouTelecomRequest{
    @Override
    public String getMethod() {
        if(Machine.getInstance().url.endsWith("/")){
            return "runuser";
        }
        return "/runuser";
    }
}
