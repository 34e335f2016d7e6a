/*
 * Plain bean for a payment response's order number, result code and message; unlike the request
 * bean, all three fields start as null.
 */
package com.icbc.paysdk.model;

public class PayResp {
	
	String orderNo;
	String tranCode;
	String tranMsg;
	
	public String getOrderNo() {
		return orderNo;
	}
	public String getTranCode() {
		return tranCode;
	}
	public String getTranMsg() {
		return tranMsg;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setTranCode(String tranCode) {
		this.tranCode = tranCode;
	}
	public void setTranMsg(String tranMsg) {
		this.tranMsg = tranMsg;
	}
}
