/*
 * Tags TaiZhouUnicomBaseResponse as an IUploadResponse and adds no members.
 */
package com.mirefen.sport.bean.taizhouunicom;

import com.mirefen.sport.bean.IUploadResponse;

public class TaiZhouUnicomUploadResponse extends TaiZhouUnicomBaseResponse implements IUploadResponse {

}
