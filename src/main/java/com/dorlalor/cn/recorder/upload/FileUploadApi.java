/*
 * Retrofit interface that posts one multipart part to the channel video endpoint and parses the
 * reply as UploadFileResult.
 */
package com.dorlalor.cn.recorder.upload;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileUploadApi {

    @Multipart
    @POST("channel/achievement/video")
    Call<UploadFileResult> postFile(@Part MultipartBody.Part request);

}
