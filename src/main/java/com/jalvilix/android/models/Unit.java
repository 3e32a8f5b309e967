/*
 * Holds one tracked unit's state as plain fields and lets it be written to, and rebuilt from, an
 * Android Parcel. The Parcel constructor and writeToParcel use the same fixed order: sixteen ints,
 * four of them booleans stored as 1 or 0, then thirty strings. CREATOR routes unparcelling to that
 * constructor. status() and sendCommand() build a UnitStatus and a Command on first use and keep
 * them. Neither is parcelled, so a unit rebuilt from a Parcel creates fresh ones. Most accessors
 * simply read or write one field.
 */
package com.jalvilix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Unit implements Parcelable {
	
	//Member Variables
	private String m_Vin;
	/**
	 * Coordinates here and in the idle-check fields are kept as strings exactly as set or
	 * unparcelled, so nothing here parses or range-checks them.
	 */
	private String m_EngineTurnOnLatitude;
	private String m_EngineTurnOnLongitude;
	private String m_LastKnownLocation;
	/**
	 * One of four booleans that travel through the Parcel as ints, 1 for true and 0 for false.
	 */
	private boolean m_OdoMeterIsMetric;
	private int m_UnitType;
	private int m_Vendor_id;
	/**
	 * Command reads this id each time it builds a request URL, and status() passes it to
	 * UnitStatus on the first call only.
	 */
	private String m_Unit_Id;
	private int m_Service_type;
	private String m_Unit_Imei;
	private String m_SpeedLimit;
	/**
	 * Held as an int rather than a boolean and parcelled with writeInt, so any value a setter
	 * stores, e.g. 2 or -1, survives a round trip unchanged.
	 */
	private int m_SpeedLimitAlertEnabled;
	private int m_SpeedLimitIsMetric;
	private String m_SpeedLimitDelay;
	private int m_IdleLimitAlertEnabled;
	/**
	 * Built lazily by status() and left out of the Parcel, so it is null after unparcelling until
	 * status() runs.
	 */
	private UnitStatus mStatus;
	/**
	 * Built lazily by sendCommand(); the Command keeps a reference back to this unit and is left
	 * out of the Parcel.
	 */
	private Command mCommand;
	private int m_EngineRunning;
	private int m_UnitIsParked;
	private int m_ParkDurationLimitEnabled;
	private int m_ParkDurationTriggered;
	private int m_LastSecurityCommand;
	/**
	 * Stored as text; setM_CurrentOdometer turns an empty value into "0", but unparcelling assigns
	 * the field directly without that check.
	 */
	private String m_CurrentOdometer;
	private String m_LastSecurityLocation;
	private int m_LastControlsCommandID;
	private String m_LastControlsCommandLocation;
	private String m_UnitName;
	private String m_VehicleMake;
	private String m_VehicleModel;
	private String m_VehicleYear;
	private String m_VehiclePlateNumber;
	private String m_PlateNumber;
	private String m_DriverName;
	private String m_TurnedOnRecordID;
	private String m_ParkedRecordID;
	private String m_IdleRecordID;
	private String m_LastIdleCheckTime;
	private String m_LastIdleCheckLatitude;
	private String m_LastIdleCheckLongitude;
	private String m_Vid;
	private String m_Sim_Serial_Number;
	private String m_Balance;
	private String m_LastGeoFenceActivity;
	private boolean m_bIsActive;
	private boolean m_bIsArmed;
	private String m_LastTurnOnTime;
	private String m_LastTurnOffTime;
	private boolean m_bIsIdle;
	
	
	/**
	 * Leaves every field at its default: null strings, zero ints and false booleans, with no
	 * status or command yet.
	 */
	public Unit(){}
	
	/**
	 * Reads in exactly the order writeToParcel wrote. A field added, removed or moved in one
	 * method must change the same way in the other, or every later value lands in the wrong field.
	 */
	public Unit(Parcel inputParcel){
		m_UnitType = inputParcel.readInt();
		m_EngineRunning = inputParcel.readInt();
		m_IdleLimitAlertEnabled = inputParcel.readInt();
		m_LastControlsCommandID = inputParcel.readInt();
		m_LastSecurityCommand = inputParcel.readInt();
		m_SpeedLimitAlertEnabled = inputParcel.readInt();
		m_SpeedLimitIsMetric = inputParcel.readInt();
		m_UnitIsParked = inputParcel.readInt();
		m_Vendor_id = inputParcel.readInt();
		m_ParkDurationLimitEnabled = inputParcel.readInt();
		m_ParkDurationTriggered = inputParcel.readInt();
		m_Service_type = inputParcel.readInt();
		// Any nonzero int reads back as true, matching the 1 or 0 that writeToParcel writes.
		m_OdoMeterIsMetric = ( inputParcel.readInt() != 0 );
		m_bIsActive = ( inputParcel.readInt() != 0 );
		m_bIsArmed = ( inputParcel.readInt() != 0 );
		m_bIsIdle = ( inputParcel.readInt() != 0 );
		
		
		// Strings start right after the sixteenth int; readString returns null where writeString
		// was given null, so null fields stay null.
		m_CurrentOdometer = inputParcel.readString();
		m_UnitName = inputParcel.readString();
		m_VehicleMake = inputParcel.readString();
		m_Balance = inputParcel.readString();
		m_DriverName = inputParcel.readString();
		m_EngineTurnOnLatitude = inputParcel.readString();
		m_EngineTurnOnLongitude = inputParcel.readString();
		m_IdleRecordID = inputParcel.readString();
		m_LastControlsCommandLocation = inputParcel.readString();
		m_LastGeoFenceActivity = inputParcel.readString();
		m_LastIdleCheckLatitude = inputParcel.readString();
		m_LastIdleCheckLongitude = inputParcel.readString();
		m_LastIdleCheckTime = inputParcel.readString();
		m_LastSecurityLocation = inputParcel.readString();
		m_LastTurnOffTime = inputParcel.readString();
		m_LastTurnOnTime = inputParcel.readString();
		m_ParkedRecordID = inputParcel.readString();
		m_PlateNumber = inputParcel.readString();
		m_Sim_Serial_Number = inputParcel.readString();
		m_SpeedLimit = inputParcel.readString();
		m_SpeedLimitDelay = inputParcel.readString();
		m_TurnedOnRecordID = inputParcel.readString();
		m_Unit_Id = inputParcel.readString();
		m_Unit_Imei = inputParcel.readString();
		m_VehicleModel = inputParcel.readString();
		m_VehiclePlateNumber = inputParcel.readString();
		m_VehicleYear = inputParcel.readString();
		m_Vid = inputParcel.readString();
		m_Vin = inputParcel.readString();
		m_LastKnownLocation = inputParcel.readString();
	}
	
	/**
	 * Returns 0 because the unit parcels only ints and strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outputParcel, int flags) {
		outputParcel.writeInt(m_UnitType);
		outputParcel.writeInt(m_EngineRunning);
		outputParcel.writeInt(m_IdleLimitAlertEnabled);
		outputParcel.writeInt(m_LastControlsCommandID);
		outputParcel.writeInt(m_LastSecurityCommand);
		outputParcel.writeInt(m_SpeedLimitAlertEnabled);
		outputParcel.writeInt(m_SpeedLimitIsMetric);
		outputParcel.writeInt(m_UnitIsParked);
		outputParcel.writeInt(m_Vendor_id);
		outputParcel.writeInt(m_ParkDurationLimitEnabled);
		outputParcel.writeInt(m_ParkDurationTriggered);
		outputParcel.writeInt(m_Service_type);
		// Booleans go out as 1 or 0 so the constructor can read them back with readInt and a
		// nonzero test.
		outputParcel.writeInt(m_OdoMeterIsMetric ? 1: 0);
		outputParcel.writeInt(m_bIsActive ? 1: 0);
		outputParcel.writeInt(m_bIsArmed ? 1: 0);
		outputParcel.writeInt(m_bIsIdle ? 1: 0);
		
		
		
		// Strings only from here, mirrored by the constructor's readString calls starting at
		// m_CurrentOdometer and ending at m_LastKnownLocation.
		outputParcel.writeString(m_CurrentOdometer);
		outputParcel.writeString(m_UnitName);
		outputParcel.writeString(m_VehicleMake);
		outputParcel.writeString(m_Balance);
		outputParcel.writeString(m_DriverName);
		outputParcel.writeString(m_EngineTurnOnLatitude);
		outputParcel.writeString(m_EngineTurnOnLongitude);
		outputParcel.writeString(m_IdleRecordID);
		outputParcel.writeString(m_LastControlsCommandLocation);
		outputParcel.writeString(m_LastGeoFenceActivity);
		outputParcel.writeString(m_LastIdleCheckLatitude);
		outputParcel.writeString(m_LastIdleCheckLongitude);
		outputParcel.writeString(m_LastIdleCheckTime);
		outputParcel.writeString(m_LastSecurityLocation);
		outputParcel.writeString(m_LastTurnOffTime);
		outputParcel.writeString(m_LastTurnOnTime);
		outputParcel.writeString(m_ParkedRecordID);
		outputParcel.writeString(m_PlateNumber);
		outputParcel.writeString(m_Sim_Serial_Number);
		outputParcel.writeString(m_SpeedLimit);
		outputParcel.writeString(m_SpeedLimitDelay);
		outputParcel.writeString(m_TurnedOnRecordID);
		outputParcel.writeString(m_Unit_Id);
		outputParcel.writeString(m_Unit_Imei);
		outputParcel.writeString(m_VehicleModel);
		outputParcel.writeString(m_VehiclePlateNumber);
		outputParcel.writeString(m_VehicleYear);
		outputParcel.writeString(m_Vid);
		outputParcel.writeString(m_Vin);
		outputParcel.writeString(m_LastKnownLocation);
	}
	
	/**
	 * Android looks up this static field by the name CREATOR. createFromParcel delegates to the
	 * Parcel constructor, and newArray returns an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {

		@Override
		public Unit createFromParcel(Parcel source) {
			return new Unit(source);
		}

		@Override
		public Unit[] newArray(int size) {
			return new Unit[size];
		}
		
	};
	
	
	//GETTERS AND SETTERS
	
	public int getM_UnitType() {
		return m_UnitType;
	}

	/**
	 * Int setters store the value unchanged, with no range check, and it is parcelled as is.
	 */
	public void setM_UnitType(int m_UnitType) {
		this.m_UnitType = m_UnitType;
	}

	public int getM_EngineRunning() {
		return m_EngineRunning;
	}

	public void setM_EngineRunning(int m_EngineRunning) {
		this.m_EngineRunning = m_EngineRunning;
	}

	public int getM_IdleLimitAlertEnabled() {
		return m_IdleLimitAlertEnabled;
	}

	public void setM_IdleLimitAlertEnabled(int m_IdleLimitAlertEnabled) {
		this.m_IdleLimitAlertEnabled = m_IdleLimitAlertEnabled;
	}

	public int getM_LastControlsCommandID() {
		return m_LastControlsCommandID;
	}

	public void setM_LastControlsCommandID(int m_LastControlsCommandID) {
		this.m_LastControlsCommandID = m_LastControlsCommandID;
	}

	public int getM_LastSecurityCommand() {
		return m_LastSecurityCommand;
	}

	public void setM_LastSecurityCommand(int m_LastSecurityCommand) {
		this.m_LastSecurityCommand = m_LastSecurityCommand;
	}

	public int getM_SpeedLimitAlertEnabled() {
		return m_SpeedLimitAlertEnabled;
	}

	public void setM_SpeedLimitAlertEnabled(int m_SpeedLimitAlertEnabled) {
		this.m_SpeedLimitAlertEnabled = m_SpeedLimitAlertEnabled;
	}

	public int getM_SpeedLimitIsMetric() {
		return m_SpeedLimitIsMetric;
	}

	public void setM_SpeedLimitIsMetric(int m_SpeedLimitIsMetric) {
		this.m_SpeedLimitIsMetric = m_SpeedLimitIsMetric;
	}

	public int getM_UnitIsParked() {
		return m_UnitIsParked;
	}

	public void setM_UnitIsParked(int m_UnitIsParked) {
		this.m_UnitIsParked = m_UnitIsParked;
	}

	public String getM_VehicleMake() {
		return m_VehicleMake;
	}

	public void setM_VehicleMake(String m_VehicleMake) {
		this.m_VehicleMake = m_VehicleMake;
	}

	public int getM_Vendor_id() {
		return m_Vendor_id;
	}

	public void setM_Vendor_id(int m_Vendor_id) {
		this.m_Vendor_id = m_Vendor_id;
	}

	public int getM_ParkDurationLimitEnabled() {
		return m_ParkDurationLimitEnabled;
	}

	public void setM_ParkDurationLimitEnabled(int m_ParkDurationLimitEnabled) {
		this.m_ParkDurationLimitEnabled = m_ParkDurationLimitEnabled;
	}

	public int getM_ParkDurationTriggered() {
		return m_ParkDurationTriggered;
	}

	public void setM_ParkDurationTriggered(int m_ParkDurationTriggered) {
		this.m_ParkDurationTriggered = m_ParkDurationTriggered;
	}

	public int getM_Service_type() {
		return m_Service_type;
	}

	public void setM_Service_type(int m_Service_type) {
		this.m_Service_type = m_Service_type;
	}

	/**
	 * Boolean accessors mix prefixes: this one uses get, while the next three use is, so search by
	 * field name.
	 */
	public boolean getM_OdoMeterIsMetric() {
		return m_OdoMeterIsMetric;
	}

	public void setM_OdoMeterIsMetric(boolean m_OdoMeterIsMetric) {
		this.m_OdoMeterIsMetric = m_OdoMeterIsMetric;
	}

	public boolean isM_bIsActive() {
		return m_bIsActive;
	}

	public void setM_bIsActive(boolean m_bIsActive) {
		this.m_bIsActive = m_bIsActive;
	}

	public boolean isM_bIsArmed() {
		return m_bIsArmed;
	}

	public void setM_bIsArmed(boolean m_bIsArmed) {
		this.m_bIsArmed = m_bIsArmed;
	}

	public boolean isM_bIsIdle() {
		return m_bIsIdle;
	}

	public void setM_bIsIdle(boolean m_bIsIdle) {
		this.m_bIsIdle = m_bIsIdle;
	}

	public String getM_CurrentOdometer() {
		return m_CurrentOdometer;
	}

	public void setM_CurrentOdometer(String m_CurrentOdometer) {
		// Calls isEmpty on the argument, so a null argument throws NullPointerException. "" is
		// stored as "0", while "1234" or " " are stored as given.
		this.m_CurrentOdometer = m_CurrentOdometer.isEmpty() ? "0" : m_CurrentOdometer;
	}

	public String getM_UnitName() {
		return m_UnitName;
	}

	public void setM_UnitName(String m_UnitName) {
		this.m_UnitName = m_UnitName;
	}

	public String getM_Balance() {
		return m_Balance;
	}

	public void setM_Balance(String m_Balance) {
		this.m_Balance = m_Balance;
	}

	public String getM_DriverName() {
		return m_DriverName;
	}

	public void setM_DriverName(String m_DriverName) {
		this.m_DriverName = m_DriverName;
	}

	public String getM_EngineTurnOnLatitude() {
		return m_EngineTurnOnLatitude;
	}

	/**
	 * Stored as a string exactly as given, so callers parse it themselves.
	 */
	public void setM_EngineTurnOnLatitude(String m_EngineTurnOnLatitude) {
		this.m_EngineTurnOnLatitude = m_EngineTurnOnLatitude;
	}

	public String getM_EngineTurnOnLongitude() {
		return m_EngineTurnOnLongitude;
	}

	public void setM_EngineTurnOnLongitude(String m_EngineTurnOnLongitude) {
		this.m_EngineTurnOnLongitude = m_EngineTurnOnLongitude;
	}

	public String getM_IdleRecordID() {
		return m_IdleRecordID;
	}

	public void setM_IdleRecordID(String m_IdleRecordID) {
		this.m_IdleRecordID = m_IdleRecordID;
	}

	public String getM_LastControlsCommandLocation() {
		return m_LastControlsCommandLocation;
	}

	public void setM_LastControlsCommandLocation(
			String m_LastControlsCommandLocation) {
		this.m_LastControlsCommandLocation = m_LastControlsCommandLocation;
	}

	public String getM_LastGeoFenceActivity() {
		return m_LastGeoFenceActivity;
	}

	/**
	 * Stores the text as given; nothing here parses or checks it.
	 */
	public void setM_LastGeoFenceActivity(String m_LastGeoFenceActivity) {
		this.m_LastGeoFenceActivity = m_LastGeoFenceActivity;
	}

	public String getM_LastIdleCheckLatitude() {
		return m_LastIdleCheckLatitude;
	}

	public void setM_LastIdleCheckLatitude(String m_LastIdleCheckLatitude) {
		this.m_LastIdleCheckLatitude = m_LastIdleCheckLatitude;
	}

	public String getM_LastIdleCheckLongitude() {
		return m_LastIdleCheckLongitude;
	}

	public void setM_LastIdleCheckLongitude(String m_LastIdleCheckLongitude) {
		this.m_LastIdleCheckLongitude = m_LastIdleCheckLongitude;
	}

	public String getM_LastIdleCheckTime() {
		return m_LastIdleCheckTime;
	}

	public void setM_LastIdleCheckTime(String m_LastIdleCheckTime) {
		this.m_LastIdleCheckTime = m_LastIdleCheckTime;
	}

	public String getM_LastSecurityLocation() {
		return m_LastSecurityLocation;
	}

	public void setM_LastSecurityLocation(String m_LastSecurityLocation) {
		this.m_LastSecurityLocation = m_LastSecurityLocation;
	}

	public String getM_LastKnownLocation() {
		return m_LastKnownLocation;
	}

	public void setM_LastKnownLocation(String m_LastKnownLocation) {
		// This field is the last one written to and read from the Parcel.
		this.m_LastKnownLocation = m_LastKnownLocation;
	}

	public String getM_LastTurnOffTime() {
		return m_LastTurnOffTime;
	}

	public void setM_LastTurnOffTime(String m_LastTurnOffTime) {
		this.m_LastTurnOffTime = m_LastTurnOffTime;
	}

	public String getM_LastTurnOnTime() {
		return m_LastTurnOnTime;
	}

	public void setM_LastTurnOnTime(String m_LastTurnOnTime) {
		this.m_LastTurnOnTime = m_LastTurnOnTime;
	}

	public String getM_ParkedRecordID() {
		return m_ParkedRecordID;
	}

	public void setM_ParkedRecordID(String m_ParkedRecordID) {
		this.m_ParkedRecordID = m_ParkedRecordID;
	}

	public String getM_PlateNumber() {
		return m_PlateNumber;
	}

	/**
	 * m_PlateNumber and m_VehiclePlateNumber are separate fields with their own setters and Parcel
	 * slots; nothing here keeps them in step.
	 */
	public void setM_PlateNumber(String m_PlateNumber) {
		this.m_PlateNumber = m_PlateNumber;
	}

	public String getM_Sim_Serial_Number() {
		return m_Sim_Serial_Number;
	}

	public void setM_Sim_Serial_Number(String m_Sim_Serial_Number) {
		this.m_Sim_Serial_Number = m_Sim_Serial_Number;
	}

	public String getM_SpeedLimit() {
		return m_SpeedLimit;
	}

	public void setM_SpeedLimit(String m_SpeedLimit) {
		this.m_SpeedLimit = m_SpeedLimit;
	}

	public String getM_SpeedLimitDelay() {
		return m_SpeedLimitDelay;
	}

	public void setM_SpeedLimitDelay(String m_SpeedLimitDelay) {
		this.m_SpeedLimitDelay = m_SpeedLimitDelay;
	}

	public String getM_TurnedOnRecordID() {
		return m_TurnedOnRecordID;
	}

	public void setM_TurnedOnRecordID(String m_TurnedOnRecordID) {
		this.m_TurnedOnRecordID = m_TurnedOnRecordID;
	}

	public String getM_Unit_Id() {
		return m_Unit_Id;
	}

	public void setM_Unit_Id(String m_Unit_Id) {
		// The new id reaches the next command sent, because Command reads it on each send. A
		// UnitStatus already built by status() was given the earlier id and is not rebuilt.
		this.m_Unit_Id = m_Unit_Id;
	}

	public String getM_Unit_Imei() {
		return m_Unit_Imei;
	}

	public void setM_Unit_Imei(String m_Unit_Imei) {
		this.m_Unit_Imei = m_Unit_Imei;
	}

	public String getM_VehicleModel() {
		return m_VehicleModel;
	}

	public void setM_VehicleModel(String m_VehicleModel) {
		this.m_VehicleModel = m_VehicleModel;
	}

	public String getM_VehiclePlateNumber() {
		return m_VehiclePlateNumber;
	}

	public void setM_VehiclePlateNumber(String m_VehiclePlateNumber) {
		this.m_VehiclePlateNumber = m_VehiclePlateNumber;
	}

	public String getM_VehicleYear() {
		return m_VehicleYear;
	}

	public void setM_VehicleYear(String m_VehicleYear) {
		this.m_VehicleYear = m_VehicleYear;
	}

	public String getM_Vid() {
		return m_Vid;
	}

	public void setM_Vid(String m_Vid) {
		this.m_Vid = m_Vid;
	}

	public String getM_Vin() {
		return m_Vin;
	}

	public void setM_Vin(String m_Vin) {
		// Like most setters here, stores the reference as given, including null, which writeString
		// and readString carry through a Parcel unchanged.
		this.m_Vin = m_Vin;
	}
	
	/**
	 * Creates the UnitStatus on the first call from the current m_Unit_Id, then returns that same
	 * instance on every later call.
	 */
	public UnitStatus status() {
		if (mStatus == null) {
			mStatus = new UnitStatus(m_Unit_Id);
		}
		return mStatus;
	}
	
	/**
	 * Returns the cached Command rather than sending anything; it is created on the first call
	 * with this unit. Callers then call, for example, start(listener) on it to send a request.
	 */
	public Command sendCommand() {
		if (mCommand == null) {
			mCommand = new Command(this);
		}
		return mCommand;
	}
}
