/*
 * Sync receipt reply with only the common error fields.
 */
package com.mirefen.sport.bean.yidongdigital;

public class YiDongDigitalSyncResturnResponse extends YiDongDigitalBaseResponse {

}
