/*
 * Holds one notification's message, timestamp, location text and int icon, set once by the
 * constructor. There are no setters, so the getters only return the constructed values.
 */
package com.jalvilix.android.models;

public class Notification
{
	private String message;
	private String timestamp;
	private String location;
	private int icon;
	
	public Notification(String message, String timestamp, String location, int icon)
	{
		this.message = message;
		this.timestamp = timestamp;
		this.location = location;
		this.icon = icon;
	}

	public String getMessage() {
		return message;
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	public String getLocation() {
		return location;
	}

	public int getIcon() {
		return icon;
	}
}
