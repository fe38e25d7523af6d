/*
 * Serializable record of a saved place: ID, double longitude and latitude, address and city code.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class HistoryCity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID;
	public double Lon;
	public double Lat;
	public String Address;
	public String CityCode;
}
