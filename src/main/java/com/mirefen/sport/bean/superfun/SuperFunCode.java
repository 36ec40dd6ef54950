/*
 * Single code value; SuperFunRequest sends a list of these in its body.
 */
package com.mirefen.sport.bean.superfun;

public class SuperFunCode {

    public String code;


}
