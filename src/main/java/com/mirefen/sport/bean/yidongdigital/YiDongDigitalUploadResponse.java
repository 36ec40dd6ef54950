/*
 * Upload response that reuses the base response fields and declares IUploadResponse.
 */
package com.mirefen.sport.bean.yidongdigital;

import com.mirefen.sport.bean.IUploadResponse;

public class YiDongDigitalUploadResponse extends YiDongDigitalBaseResponse implements IUploadResponse {

}
