/*
 * Plain holder for one contact record with no checks on any value: coordinates and numbers stay
 * strings, so nothing here parses or validates them. Each setter stores its argument and also
 * returns it, so setName(x) evaluates to x and the call can sit inside an expression. The fields
 * have package access, so code in this package can read or write them without the accessors.
 */
package com.veldatix.emblood.DTO;

/**
 * Holds one emergency contact: its name, address, coordinates and up to three numbers, all kept as
 * strings.
 */
public class EmergencyNumberDTO {

	/**
	 * No field has an initial value, so each getter returns null until its setter has run.
	 */
	String id;
	String name;
	String address;
	String latitude;
	String longitude;
	String numberOne;
	String numberTwo;
	String numberThree;

	public String getId() {
		return id;
	}

	public String setId(String id) {
		this.id = id;
		return id;
	}

	public String getName() {
		return name;
	}

	public String setName(String name) {
		this.name = name;
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String setAddress(String address) {
		this.address = address;
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String setLatitude(String latitude) {
		this.latitude = latitude;
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String setLongitude(String longitude) {
		this.longitude = longitude;
		return longitude;
	}

	public String getNumberOne() {
		return numberOne;
	}

	public String setNumberOne(String numberOne) {
		this.numberOne = numberOne;
		return numberOne;
	}

	public String getNumberTwo() {
		return numberTwo;
	}

	public String setNumberTwo(String numberTwo) {
		this.numberTwo = numberTwo;
		return numberTwo;
	}

	public String getNumberThree() {
		return numberThree;
	}

	public String setNumberThree(String numberThree) {
		this.numberThree = numberThree;
		return numberThree;
	}
}
