/*
 * Reuses the HuBeiUploadResponse format unchanged, with no added fields or behaviour.
 */
package com.mirefen.sport.bean.nanjingsmartsports;

import com.mirefen.sport.bean.hubei.HuBeiUploadResponse;

public class NanJingSmartSportsUploadResponse extends HuBeiUploadResponse {
}
