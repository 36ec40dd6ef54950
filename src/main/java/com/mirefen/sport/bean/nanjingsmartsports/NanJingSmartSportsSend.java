/*
 * Reuses the HuBeiSend format unchanged, with no added fields or behaviour.
 */
package com.mirefen.sport.bean.nanjingsmartsports;

import com.mirefen.sport.bean.hubei.HuBeiSend;

public class NanJingSmartSportsSend extends HuBeiSend {
}
