/*
 * Holds the latest reported status of one unit and refreshes it from the server. updateAsync sends
 * one request carrying the unit id and the current user's name and encrypted password. When the
 * request completes, it parses the XML reply into the fields and passes this object to the
 * caller's listener. The reply gives readings as pairs: an N element naming the reading, then a V
 * element holding its value, plus ST, ET and D elements read directly. Until an update is parsed,
 * numeric getters return 0 and string getters return null, except getLastUpdated.
 */
package com.jalvilix.android.models;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.v1_0_1.NetworkConnection;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnitStatus {

	private String mUnitID;
	
	private String mLastAlert;
	private String mLastActivity;
	private String mStreetAddress;
	private String mLastUpdated;
	
	private int mSpeed;
	private int mAltitude;
	private int mHeading;
	
	private double mLatitude;
	private double mLongitude;
	
	private String mEngineState;
	private int mSignalStrength;
	private int mBatteryStrength;
	private int mEngineRPM;
	private int mSats;
	
	private boolean lastAlertRequestCompleted = false;
	private boolean lastActivityRequestCompleted = false;
	
	public UnitStatus(String unitID){
		mUnitID = unitID;
	}
	
	public double getLatitude(){
		return mLatitude;
	}
	
	public double getLongitude(){
		return mLongitude;
	}
	
	public String getStreetAddress() {
		return mStreetAddress;
	}

	public String getLastActivity(){
		return mLastActivity;
	}
	
	public String getLastAlert(){
		return mLastAlert;
	}

    /**
     * When no D element has been parsed, fills in the current time as decimal milliseconds since
     * the epoch and keeps it, so later calls return the same value until an update replaces it.
     */
    public String getLastUpdated(){
        if(mLastUpdated == null){
            mLastUpdated = Long.toString(new Date().getTime());
        }
        return mLastUpdated;
    }
	
	public int getHeading() {
		return mHeading;
	}
	
	public int getAltitude() {
		return mAltitude;
	}
	
	public int getSpeed() {
		return mSpeed;
	}
	
	public int getSignalStrength(){
		return mSignalStrength;
	}
	
	public int getBatteryStrength(){
		return mBatteryStrength;
	}
	
	public int getSats(){
		return mSats;
	}

	/**
	 * Returns at once; the fields change and ul.onStatusUpdated runs only when the request
	 * completes. ul must be non-null, because its context is read while the request is being set
	 * up.
	 */
	public void updateAsync(final UnitStatusUpdatedListener ul){
		
		NetworkConnection conn = new NetworkConnection();
		// The user name and encrypted password are read from the application's current user at the
		// moment of this call.
		String s = "unit=" + mUnitID + "&login=true&newmode=true&recordLimit=1" + "&username=" + JalvilixApplication.getInstance().getJalvilixUser().getUsername() + "&password=" + JalvilixApplication.getInstance().getJalvilixUser().getEncryptedPassword();
		conn.sendHTTPRequestAsync("https://www.vehicle-portal.example/track/remote_latest_status.php?" + s, 
				new NetworkConnection.RequestCompletedListener(ul.getContext()) {
			
			@Override
			public void onRequestCompleted(String response) {
				
				// Parsing runs first so the listener sees the new values; parse errors are only
				// printed, and the listener is still called with whatever fields were set.
				processResponse(response);
				ul.onStatusUpdated(UnitStatus.this);

			}
			
			@Override
			public void processResponse(String response) {
		    	String tag = "";
		        String text = "";
		        int eventType;
		
				try {
					XmlPullParser parser = Xml.newPullParser();
			        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			        Log.d("com.jalvilix.android", "JD: Setting Parser input");
			        parser.setInput(new StringReader(response));
			        parser.nextTag();

			        eventType = parser.getEventType();
			        // Remembers which reading the last N element named, so that the following V
			        // element knows which field to fill.
			        keys lastNode = keys.none;
			      
			        //Walk through the xml code
			        while (eventType != XmlPullParser.END_DOCUMENT) {
			        	tag = parser.getName();
			        	switch (eventType){
						case XmlPullParser.TEXT:
							text = parser.getText();
							break;

						case XmlPullParser.END_TAG:
							// N names the reading, matched without regard to case; an unknown name
							// leaves lastNode as it was.
							if(tag.equalsIgnoreCase("N")){
								if(text.equalsIgnoreCase("engine")){
									lastNode = keys.engineState;
								}
								else if(text.equalsIgnoreCase("signal_strength")){
									lastNode = keys.signalStrength;
								}
								else if(text.equalsIgnoreCase("battery_strength")){
									lastNode = keys.batteryStrength;
								}
								else if(text.equalsIgnoreCase("engine_rpm")){
									lastNode = keys.engineRPM;
								}
								else if(text.equalsIgnoreCase("sats")){
									lastNode = keys.sats;
								}
								else if(text.equalsIgnoreCase("gps_lat")){
									lastNode = keys.latitude;
								}
								else if(text.equalsIgnoreCase("gps_long")){
									lastNode = keys.longitude;
								}
								else if(text.equalsIgnoreCase("gps_vel")){
									lastNode = keys.speed;
								}
								else if(text.equalsIgnoreCase("gps_alt")){
									lastNode = keys.altitude;
								}
								else if(text.equalsIgnoreCase("gps_head")){
									lastNode = keys.heading;
								}
							}
							else if(tag.equalsIgnoreCase("V")){
								// A value that is empty or not a whole number leaves the field as it was
								try {
									if(lastNode.equals(keys.engineState)){
										mEngineState = text;
									}
									else if(lastNode.equals(keys.signalStrength)){
										mSignalStrength = Integer.parseInt(text);
									}
									else if(lastNode.equals(keys.batteryStrength)){
										mBatteryStrength = Integer.parseInt(text);
									}
									else if(lastNode.equals(keys.engineRPM)){
										mEngineRPM = Integer.parseInt(text);
									}
									else if(lastNode.equals(keys.sats)){
										mSats = Integer.parseInt(text);
									}
									else if(lastNode.equals(keys.latitude)){
										// Latitude and longitude accept decimals, while the other
										// numeric readings must be whole numbers. Example: N
										// gps_lat followed by V 45.5 sets mLatitude to 45.5.
										mLatitude = Double.parseDouble(text);
									}
									else if(lastNode.equals(keys.longitude)){
										mLongitude = Double.parseDouble(text);
									}
									else if(lastNode.equals(keys.altitude)){
										mAltitude = Integer.parseInt(text);
									}
									else if(lastNode.equals(keys.heading)){
										mHeading = Integer.parseInt(text);
									}
									else if(lastNode.equals(keys.speed)){
										mSpeed = Integer.parseInt(text);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								// Reset even when parsing fails, so a V with no N just before it
								// changes nothing.
								lastNode = keys.none;
							}
							else if(tag.equalsIgnoreCase("ST")){
                                // ST, ET and D take text as it stands. Text is never cleared in
                                // this walk, so an element with no text of its own takes the last
                                // text seen, which may be whitespace or an earlier value.
                                mStreetAddress = text;
							}
							else if(tag.equalsIgnoreCase("ET")){
								mLastActivity = text;
							}
							else if(tag.equalsIgnoreCase("D")){
								mLastUpdated = text;
							}
							break;
						}
			        	// next, not nextTag, so every text event, including whitespace between
			        	// elements, updates text.
			        	eventType = parser.next();
			        }
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Callback base that carries the Context needed to build the network listener; subclasses
	 * receive the updated UnitStatus.
	 */
	public static abstract class UnitStatusUpdatedListener{

		private Context mContext;
		
		public UnitStatusUpdatedListener(Context context){
			mContext = context;
		}
		
		public Context getContext(){
			return mContext;
		}
		
		public abstract void onStatusUpdated(UnitStatus result);
	}
	
	/**
	 * Values for lastNode; the parser assigns none and the ten reading keys.
	 */
	private enum keys{
		none,
		id,
		lastAlert,
		lastActivity,
		speed,
		altitude,
		heading,
		engineState,
		signalStrength,
		batteryStrength,
		engineRPM,
		sats,
		latitude,
		longitude,
		streetAddress,
		lastUpdated
	}
}
