/*
 * Holds a point as latitude and longitude doubles with an optional address; the two-argument
 * constructor leaves address null.
 */
package com.jalvilix.android.models;

public class Location {

	public double lat; //or x
	public double lng; //or y
	public String address;
	
	public Location(double _lat, double _lng, String _address)
	{
		lat = _lat;
		lng = _lng;
		address = _address;
	}
	
	public Location(double _lat, double _lng)
	{
		lat = _lat;
		lng = _lng;
	}
	
	public Location()
	{
		lat = 0.0;
		lng = 0.0;
	}
	
	public static String distanceApartFrom(Location loc) 
	{
		return "";
	}
	 
}
