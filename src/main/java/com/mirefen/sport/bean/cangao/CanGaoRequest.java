/*
 * Builds a POST request that looks up one student by card. The request goes to the base url plus
 * the cardinfo path, and its JSON body carries the device and number fields.
 */
package com.mirefen.sport.bean.cangao;

import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import org.xutils.http.RequestParams;

public class CanGaoRequest implements ISyncRequest {
    public String device, number;

    /**
     * The card argument is stored as number, which is the JSON key the server receives.
     */
    public CanGaoRequest(String device, String card) {
        this.device = device;
        this.number = card;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams rp = new RequestParams(Machine.getInstance().url + getMethod());
        rp.addHeader("Content-Type", "application/json");
        rp.setBodyContent(new Gson().toJson(this));
        // Timeouts are in milliseconds: 30000 for connect and 120000 for read.
        rp.setConnectTimeout(1000 * 30);
        rp.setReadTimeout(1000 * 120);
        return rp;
    }

    @Override
    public String getMethod() {
        return "/index.php/Api/Index/cardinfo";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
