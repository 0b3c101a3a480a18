/*
 * Holds a searcher's name, mobile number, blood type and requested amount, all as strings. Each
 * setter stores its argument and returns that same value. The amount is text, so this class
 * enforces no numeric range or unit.
 */
package com.veldatix.emblood.DTO;

public class SearcherDTO {

	String searcherName;
	String searcherMobile;
	String searcherBloodType;
	String bloodAmount;

	public String getSearcherName() {
		return searcherName;
	}

	public String setSearcherName(String searcherName) {
		this.searcherName = searcherName;
		return searcherName;
	}

	public String getSearcherMobile() {
		return searcherMobile;
	}

	public String setSearcherMobile(String searcherMobile) {
		this.searcherMobile = searcherMobile;
		return searcherMobile;
	}

	public String getSearcherBloodType() {
		return searcherBloodType;
	}

	public String setSearcherBloodType(String searcherBloodType) {
		this.searcherBloodType = searcherBloodType;
		return searcherBloodType;
	}

	public String getBloodAmount() {
		return bloodAmount;
	}

	public String setBloodAmount(String bloodAmount) {
		this.bloodAmount = bloodAmount;
		return bloodAmount;
	}

}
