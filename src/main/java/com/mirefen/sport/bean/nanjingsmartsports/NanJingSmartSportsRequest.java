/*
 * Reuses the HuBeiRequest format unchanged, with no added fields or behaviour.
 */
package com.mirefen.sport.bean.nanjingsmartsports;

import com.mirefen.sport.bean.hubei.HuBeiRequest;

public class NanJingSmartSportsRequest extends HuBeiRequest {
}
