/*
 * Contract for uploaders whose reply lists a result per record. dealSuccessSet reads the response,
 * reports progress through the emitter and returns the success count; getFailSet and getErrMsg
 * give the failure details.
 */
package com.mirefen.sport.upload;

import com.mirefen.sport.bean.IUploadResponse;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.RxMsg;

import io.reactivex.ObservableEmitter;

import java.util.List;
import java.util.Set;

public interface UploadCallBackTraverseResult {


    /**
     * 处理上传结果，返回成功条数
     */
    <T extends IUploadResponse> int dealSuccessSet(T t, List<IUploadUser> reqList, ObservableEmitter<RxMsg> emitter);

    /**
     * 在成功结果中获取失败的结果
     *
     * @return
     */
    Set<String> getFailSet();

    /**
     * 在成功的结果中获取错误结果
     *
     * @return
     */
    String getErrMsg();

}
