/*
 * Student list reply. Its students are exposed as a list for building students, and their ids as
 * an ordered list or a deduplicated set. getDecode strips one pair of outer brackets from a reply
 * that is a JSON array.
 */
package com.mirefen.sport.bean.yidongdigital;

import android.text.TextUtils;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YiDongDigitalResponse extends YiDongDigitalBaseResponse implements ISyncResponse {
    public List<YiDongDigitalUser> data;

    @Override
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (data != null) {
            list.addAll(data);
        }
        return list;
    }

    public List<String> getSyncReturnIds() {
        ArrayList<String> list = new ArrayList<>();
        if (data != null) {
            for (YiDongDigitalUser user : data) {
                list.add(user.id);
            }
        }
        return list;
    }

    public Set<String> getSyncIdsSet() {
        Set<String> set = new HashSet<>();
        if (data != null) {
            for (YiDongDigitalUser user : data) {
                set.add(user.id);
            }
        }
        return set;
    }

    public static final String getDecode(String result) {
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        String json = result.trim();
        // For " [{...}] " the trimmed text becomes {...}; an array of several objects keeps the
        // commas between them.
        if (json.startsWith("[") && json.endsWith("]")) {
            return json.substring(1, json.length() - 1);
        }
        // Input that is not bracketed comes back as given, without trimming.
        return result;
    }
}
