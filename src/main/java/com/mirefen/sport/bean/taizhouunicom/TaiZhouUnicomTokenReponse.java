/*
 * Login reply; data holds the token and its lifetime expire, which the token step treats as
 * seconds.
 */
package com.mirefen.sport.bean.taizhouunicom;

public class TaiZhouUnicomTokenReponse extends TaiZhouUnicomBaseResponse {
    public TaiZhouUnicomTokenData data;

    public class TaiZhouUnicomTokenData {
        public String token;
        public String roleId;
        public String userName;
        public int expire;
        public int userId;
    }
}
