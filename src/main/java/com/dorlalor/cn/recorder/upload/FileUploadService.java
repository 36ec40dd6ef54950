/*
 * Builds a Retrofit client on the first upload from the "serverUrl" setting read through SPUtil,
 * then reuses it for every later upload by this instance. Each upload wraps the file as a
 * video/mp4 multipart part and returns an unexecuted Call, whose JSON reply the GSON factory turns
 * into UploadFileResult.
 */
package com.dorlalor.cn.recorder.upload;

import com.dorlalor.cn.recorder.util.SPUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Uploads video files through FileUploadApi to the serverUrl stored by UploadManager.initSetting.
 */
public class FileUploadService {
    private FileUploadApi api;

    /**
     * Replies are read as JSON with Gson.
     */
    private static final Converter.Factory GSON = new Converter.Factory() {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return body -> {
                try {
                    // Gson reads straight from the body's character stream into the requested
                    // type; the finally closes the body even when parsing throws.
                    return new Gson().fromJson(body.charStream(), type);
                } finally {
                    body.close();
                }
            };
        }
    };

    /**
     * The file goes as the multipart part "file"; a missing or bad serverUrl is an IOException.
     */
    public Call<UploadFileResult> uploadFile(File file) throws IOException {
        if (api == null) {
            // With no value stored, or before SPUtil.init, the empty default becomes the base URL
            // "/", which Retrofit rejects, so the call ends in the IOException below.
            String url = String.valueOf(SPUtil.getData("serverUrl", ""));
            try {
                api = new Retrofit.Builder().baseUrl(url.endsWith("/") ? url : url + "/")
                        .addConverterFactory(GSON).build().create(FileUploadApi.class);
            } catch (IllegalArgumentException e) {
                throw new IOException("bad server url: " + url, e);
            }
        }
        // OkHttp reads the file only when the request body is written, that is, when the returned
        // Call is executed.
        RequestBody body = RequestBody.create(MediaType.parse("video/mp4"), file);
        return api.postFile(MultipartBody.Part.createFormData("file", file.getName(), body));
    }
}
