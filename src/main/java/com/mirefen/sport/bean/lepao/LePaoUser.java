package com.mirefen.sport.bean.lepao;

import com.mirefen.sport.bean.huaian.HuaiAnUser;

/**
 * <pre>
 *   数据和华安一样，不同的是上传体不同
 * </pre>
 */
public class LePaoUser extends HuaiAnUser {

}
