/*
 * Holds an IdCardMsg or an error text, and each constructor leaves the other null.
 */
package com.hh.rfidlib;

public class RxIDCardMsg {
	 public RxIDCardMsg(IdCardMsg cardmsg) {
		this.cardmsg = cardmsg;
	}
	 
	 public RxIDCardMsg(String errMsg) {
		 this.errMsg = errMsg;
	 }
	public IdCardMsg cardmsg;
	public String errMsg;


}
