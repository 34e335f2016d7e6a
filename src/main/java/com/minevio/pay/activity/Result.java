/*
 * Plain holder for a status string and a message string, both null until their setters are called.
 */
package com.minevio.pay.activity;

//实体类
public class Result {
	private String status;
	private String message;
	public String getMessage() {
		return message;
	}
	public String getStatus() {
		return status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
