/*
 * Declares three socket operations, each taking a target IP string, a payload (a JSON string, or
 * output-info and score lists) and a SocketUtil.SocketDataListener callback.
 */
package com.mirefen.sport.utils;

import com.mirefen.sport.db.entities.OutputInfo;
import com.mirefen.sport.db.entities.Score;

import java.util.ArrayList;
import java.util.List;

public interface ISocket {


    void sendResult2PCByRxJava(String ip, String json, SocketUtil.SocketDataListener socketDataListener);

    void requestSchoolByRxJava(String ip, String json, SocketUtil.SocketDataListener socketDataListener);

    void sendResult2PCByRxJava(String ip, ArrayList<OutputInfo> list, List<Score> scoreList, SocketUtil.SocketDataListener socketDataListener);


}
