/*
 * Plain bean for the five string fields of a payment request: interface name and version,
 * transaction data, its signature and the merchant certificate.
 */
package com.icbc.paysdk.model;

public class PayReq {

	/**
	 * Every field starts as an empty string rather than null, so getters return empty text until a
	 * setter runs.
	 */
	String interfaceName = ""; // 接口名称
	String interfaceVersion = ""; // 接口版本号
	String tranData = ""; // 交易数据
	String merSignMsg = ""; // 交易请求报文签名
	String merCert = ""; // 商户证书串

	public String getInterfaceName() {
		return interfaceName;
	}

	public String getInterfaceVersion() {
		return interfaceVersion;
	}

	public String getMerCert() {
		return merCert;
	}

	public String getMerSignMsg() {
		return merSignMsg;
	}

	public String getTranData() {
		return tranData;
	}

	/**
	 * Setters assign without checks, so passing null replaces the empty default.
	 */
	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public void setInterfaceVersion(String interfaceVersion) {
		this.interfaceVersion = interfaceVersion;
	}

	public void setMerCert(String merCert) {
		this.merCert = merCert;
	}

	public void setMerSignMsg(String merSignMsg) {
		this.merSignMsg = merSignMsg;
	}

	public void setTranData(String tranData) {
		this.tranData = tranData;
	}
}
