/*
 * Wraps a list of upload users in a single field named data.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

public class ZhongJiaoKeHaoSend {
    public List<IUploadUser> data;
}
