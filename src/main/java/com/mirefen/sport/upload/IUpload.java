package com.mirefen.sport.upload;

import com.mirefen.sport.db.entities.Score;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * A platform uploader, found by {@link UploaderFactory} from the platform name.
 */
public interface IUpload {
    void saveWeb(List<Score> res, UploadCallBack callBack);

    void saveWeb(Score res, UploadCallBack callBack);

    void saveWebSync(List<Score> res, UploadCallBack callBack);

    void saveWebSync(Score res, UploadCallBack callBack);

    void post(RequestParams params);

    void postSync(RequestParams params);
}
