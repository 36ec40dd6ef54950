package com.mirefen.sport.bean.peizheng;

/**
 * Body of the token request (auth/api/token); the reply carries a {@link Token}.
 */
public class PZBody {
    String appKey = "YOUR_APP_KEY";
    String appSecret = "YOUR_APP_SECRET";

    public static class Token {
        String token;

        public String getToken() {
            return token;
        }
    }
}
