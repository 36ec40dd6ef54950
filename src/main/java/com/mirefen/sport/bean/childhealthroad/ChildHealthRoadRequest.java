/*
 * Builds the POST request that asks the server for the examinee list of one exam date and event,
 * and signs it first. getRequestParams serialises the map from the inherited getTreeMapForMD5 with
 * Gson, inside a one-element list, and appends Key. It stores the lowercase MD5 hex of that text
 * in UserKey. Only after that is the object itself serialised, also inside a one-element list, as
 * the body.
 */
package com.mirefen.sport.bean.childhealthroad;

import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.google.gson.Gson;
import com.mirefen.sport.annotation.MD5;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.MD5Bean;
import com.mirefen.sport.bean.Machine;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.xutils.http.RequestParams;

public class ChildHealthRoadRequest extends MD5Bean implements ISyncRequest {
    protected static final String Key = "YOUR_SIGN_KEY";

    @MD5
    public String ExamSite = "1";
    @MD5
    public String ExamDate;
    @MD5
    public String ExamEvent;

    //MD5签名
    public String UserKey;

    public ChildHealthRoadRequest() {
    }

    public ChildHealthRoadRequest(String ExamDate, String ExamEvent) {
        this.ExamDate = ExamDate;
        this.ExamEvent = ExamEvent;
        // An empty or null school number falls back to site "1", the same value as the field
        // default.
        this.ExamSite = TextUtils.isEmpty(Machine.getInstance().schoolNum) ? "1" : Machine.getInstance().schoolNum;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams cp = new RequestParams(Machine.getInstance().url + getMethod());
        cp.addHeader("content-encoding", "gzip");
        cp.addHeader("Content-Type", "application/json");
        cp.addHeader("Content-Disposition", "form-data");
        TreeMap treeMap = getTreeMapForMD5();
        List<TreeMap> treeMaps = new ArrayList<TreeMap>();
        treeMaps.add(treeMap);
        String s = new Gson().toJson(treeMaps);
        StringBuffer signSource = new StringBuffer();
        signSource.append(s).append(Key);
        // UserKey must be set before the body is serialised below, because the body is built from
        // this object's current fields.
        this.UserKey = EncryptUtils.encryptMD5ToString(signSource.toString()).toLowerCase();
        List<ChildHealthRoadRequest> childHealthRoadRequests = new ArrayList<>();
        childHealthRoadRequests.add(this);
        // The object is wrapped in a list, so the body is a JSON array holding one request.
        String post = new Gson().toJson(childHealthRoadRequests);
        cp.setBodyContent(post);
        return cp;
    }

    @Override
    public String getMethod() {
        return "/GetExamineeList";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
