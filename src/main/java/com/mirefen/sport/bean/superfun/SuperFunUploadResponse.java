/*
 * Upload reply that reuses the HuBei upload response fields and checks unchanged.
 */
package com.mirefen.sport.bean.superfun;

import com.mirefen.sport.bean.hubei.HuBeiUploadResponse;

public class SuperFunUploadResponse extends HuBeiUploadResponse {
}
