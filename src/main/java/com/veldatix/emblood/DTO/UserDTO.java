/*
 * Holds a user's profile as strings, together with the details of one searcher's blood request and
 * two ids. Each field is package-private and has a getter and a setter. Every setter stores its
 * argument and returns that same value, so a call can sit inside an assignment. No value is
 * checked or converted here.
 */
package com.veldatix.emblood.DTO;

public class UserDTO {

	String name;
	/**
	 * Stored exactly as given; this class applies no hashing or masking.
	 */
	String password;
	String pAddress;
	String cAddress;
	String mobile;
	String email;
	String gender;
	String bloodGroup;
	/**
	 * Kept as a string and reached through getCanCall and setCanCall, whose names differ from the
	 * field's.
	 */
	String call;
	/**
	 * Likewise reached through getCanSMS and setCanSMS.
	 */
	String sms;
	/**
	 * These searcher fields match SearcherDTO. The amount is named searcherBloodAmount here, and
	 * an address field is added.
	 */
	String searcherName;
	String searcherMobile;
	String searcherBloodType;
	String searcherBloodAmount;
	String searcherAddress;
	/**
	 * Reached through getUserID and setUserID, whose capitalisation differs from the field's.
	 */
	String userId;
	String gcmId;

	public String getUserID() {
		return userId;
	}

	public String setUserID(String userId) {
		this.userId = userId;
		return userId;
	}
	
	
	public String getGcmId() {
		return gcmId;
	}

	public String setGcmId(String gcmId) {
		this.gcmId = gcmId;
		return gcmId;
	}

	public String getName() {
		return name;
	}

	public String setName(String name) {
		this.name = name;
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String setPassword(String password) {
		this.password = password;
		return password;
	}

	public String getpAddress() {
		return pAddress;
	}

	public String setpAddress(String pAddress) {
		this.pAddress = pAddress;
		return pAddress;
	}

	public String getcAddress() {
		return cAddress;
	}

	public String setcAddress(String cAddress) {
		this.cAddress = cAddress;
		return cAddress;
	}

	public String getMobile() {
		return mobile;
	}

	public String setMobile(String mobile) {
		this.mobile = mobile;
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String setEmail(String email) {
		this.email = email;
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String setGender(String gender) {
		this.gender = gender;
		return gender;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}

	public String setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
		return bloodGroup;
	}

	public String getCanCall() {
		return call;
	}

	public String setCanCall(String call) {
		this.call = call;
		return call;
	}

	public String getCanSMS() {
		return sms;
	}

	public String setCanSMS(String sms) {
		this.sms = sms;
		return sms;
	}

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

	public String getSearcherBloodAmount() {
		return searcherBloodAmount;
	}

	public String setSearcherBloodAmount(String searcherBloodAmount) {
		this.searcherBloodAmount = searcherBloodAmount;
		return searcherBloodAmount;
	}

	public String getSearcherAddress() {
		return searcherAddress;
	}

	public String setSearcherAddress(String searcherAddress) {
		this.searcherAddress = searcherAddress;
		return searcherAddress;
	}
}
