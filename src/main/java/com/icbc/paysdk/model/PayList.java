/*
 * Mutable holder pairing a check date, null until set, with a list of integers that starts empty.
 */
package com.icbc.paysdk.model;

import java.util.ArrayList;
import java.util.Date;

public class PayList {

	Date checkDate = null;
	ArrayList<Integer> payList = new ArrayList<Integer>();

	public Date getCheckDate() {
		return checkDate;
	}

	public ArrayList<Integer> getPayList() {
		return payList;
	}

	public void setCheckDate(Date checkDate) {
		this.checkDate = checkDate;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show here.
	 */
	public void setPayList(ArrayList<Integer> payList) {
		this.payList = payList;
	}
}
