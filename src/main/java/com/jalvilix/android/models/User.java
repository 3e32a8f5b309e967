/*
 * Holds the signed-in user's credentials, contact details and list of units, and can be passed
 * between Android components as a Parcelable. The constructor and setPassword keep PasswordEnc
 * derived from Password. The parcel constructor and writeToParcel must read and write the fields
 * in exactly the same order. The default unit is picked by an index into Units, which the setter
 * and getter check against the list size. Other helpers turn the units into name lists or find one
 * by name.
 */
package com.jalvilix.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalvilix.android.v1_0_1.NetworkConnection;

import java.util.ArrayList;
import java.util.List;

public class User implements Parcelable {

	private String UserName;
	private String Password;
	private String PasswordEnc;
	private String DefaultUsername;
	private String DefaultPassword;
	private String PhoneNumber;
	private String Country;
	/**
	 * Public and replaceable through setUnits. It is null after the normal constructor until
	 * setUnits is called, so methods that read its size throw NullPointerException before that.
	 */
	public List<Unit> Units;
	private int m_DefaultUnitNdx;			// Ndx into Units list

    private boolean bRememberMe;
	private boolean bIsOnline;

    /**
     * Cached result of getDefaultUnit, kept when Units later becomes empty. It is not written to
     * the parcel, so a rebuilt user has null here until getDefaultUnit runs on a non-empty list.
     */
    private Unit mDefaultUnit;

    /**
     * The given name and password also become the defaults; remember-me starts on, online starts
     * off and the default index starts at 0.
     */
    public User(String userName, String PassWord){
		Log.d("com.jalvilix.android", "JD: Normal User Ctor called Username::  || Password::");
		this.UserName = userName;
		this.Password = PassWord;
        // PasswordEnc is the value getEncryptedPassword hands out, so it must be recomputed
        // whenever Password changes, as setPassword does.
        this.PasswordEnc = new NetworkConnection().md5(this.Password);
		this.DefaultUsername = userName;
		this.DefaultPassword = PassWord;
        this.PhoneNumber = "";
        this.Country = "";
		this.bRememberMe = true;
		this.bIsOnline = false;
		this.m_DefaultUnitNdx = 0;
	}
	
	// Do not remove User(Parcel p) !!!!!!!!!!!		
	public User(android.os.Parcel inputParcel) {
		Log.d("com.jalvilix.android", "JD: Parcel User Ctor called");
		// Reads in the order writeToParcel writes: five strings, then PasswordEnc and Country, the
		// index, two booleans as ints, and the units list. A change in one place must be mirrored
		// in the other.
		this.UserName = inputParcel.readString();
		Log.d("com.jalvilix.android", "JD: Reading UserName to Parcel. || UserName is::" + this.UserName);

		this.Password = inputParcel.readString();
		Log.d("com.jalvilix.android", "JD: Reading Password to Parcel");

		this.DefaultUsername = inputParcel.readString();
		Log.d("com.jalvilix.android", "JD: Reading DefaultUserName to Parcel");

		this.DefaultPassword = inputParcel.readString();
		Log.d("com.jalvilix.android", "JD: Reading DefaultPassword to Parcel");

		this.PhoneNumber = inputParcel.readString();
		Log.d("com.jalvilix.android", "JD: Reading PhoneNumber to Parcel. || Password is::" + this.PhoneNumber);

		this.PasswordEnc = inputParcel.readString();
		this.Country = inputParcel.readString();
		this.m_DefaultUnitNdx = inputParcel.readInt();

		// Booleans travel as ints; any non-zero value reads as true, matching the 1 or 0 written.
		this.bRememberMe = (inputParcel.readInt() != 0);
		Log.d("com.jalvilix.android", "JD: Reading bRememberMe to Parcel");

		this.bIsOnline = (inputParcel.readInt() != 0);
		Log.d("com.jalvilix.android", "JD: Reading bIsOnline to Parcel");

		Log.d("com.jalvilix.android", "JD: Attempt reading Units list from Parcel");
		// A fresh list is always created here, so a user rebuilt from a parcel never has a null
		// Units.
		Units = new ArrayList<Unit>();
		inputParcel.readTypedList(Units, Unit.CREATOR);
		Log.d("com.jalvilix.android", "JD: SUCCESS Read Units typed list from Parcel");
		
		Log.d("com.jalvilix.android", "JD: Finished reading User parcel");
	}
	
	public Unit getDefaultUnit(){
        // With an empty list the cached unit, or null, is returned. Otherwise the stored index is
        // used unchecked, so an index left beyond a shorter list set by setUnits throws
        // IndexOutOfBoundsException. Example: index 2 with three units returns the third.
        if(Units.size() > 0){
            mDefaultUnit = Units.get(m_DefaultUnitNdx);
        }
		return mDefaultUnit;
	}

	public void setDefaultUnitNdx(int Ndx){
        // Example: with three units, 2 is kept, while 3 or -1 both reset the index to 0; any call
        // while the list is empty also gives 0.
        if(Units.size() > 0 && Ndx >= 0 && Ndx < Units.size()){
            m_DefaultUnitNdx = Ndx;
        }
        else{
            // Falls back to the first unit, the default of a new login
            Log.e("com.jalvilix.android", "JD: ExceptionError::User->setDefaultUnitNdx says Ndx value is out of range");
            m_DefaultUnitNdx = 0;
        }
	}

    public int getDefaultUnitNdx(){
        // Ensure value has been set
        if(Units.size() > 0 && m_DefaultUnitNdx < Units.size()){
            return m_DefaultUnitNdx;
        }
        else{
            Log.e("com.jalvilix.android", "JD: ExceptionError::User->getDefaultUnitNdx says Ndx value is not set or is out of range");
            return -1;
        }
    }
	
	@Override
	public int describeContents() {
        return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel outputParcel, int flags) {
		Log.d("com.jalvilix.android", "JD: Write to parcel called");

// Do not change call order without altering read order in User(Parcel) !!!!!!!

		Log.d("com.jalvilix.android", "JD: Writing UserName to Parcel.. || UserName is::" + this.UserName);
		outputParcel.writeString(this.UserName);
		
		Log.d("com.jalvilix.android", "JD: Writing Password to Parcel");
		outputParcel.writeString(this.Password);
		
		Log.d("com.jalvilix.android", "JD: Writing DefaultUserName to Parcel");
		outputParcel.writeString(this.DefaultUsername);
		
		Log.d("com.jalvilix.android", "JD: Writing DefaultPassword to Parcel");
		outputParcel.writeString(this.DefaultPassword);
		
		Log.d("com.jalvilix.android", "JD: Writing PhoneNumber to Parcel. || Phonenumber is::" + this.PhoneNumber);
		outputParcel.writeString(this.PhoneNumber);

		outputParcel.writeString(this.PasswordEnc);
		outputParcel.writeString(this.Country);
		// The index is written as stored, without checking it against the list written below.
		outputParcel.writeInt(this.m_DefaultUnitNdx);
		
		Log.d("com.jalvilix.android", "JD: Writing bRememberMe to Parcel");
		outputParcel.writeInt(this.bRememberMe ? 1 : 0);

		Log.d("com.jalvilix.android", "JD: Writing bIsOnline to Parcel");
		outputParcel.writeInt(this.bIsOnline ? 1 : 0);

		Log.d("com.jalvilix.android", "JD: Writing Units typed list to Parcel");
		// Units go last; Unit.CREATOR reads each element back in User(Parcel).
		outputParcel.writeTypedList(Units);

		Log.d("com.jalvilix.android", "JD: Finished writing User parcel");
	}

	// Do not remove this CREATOR !!!!!!!!!!!!!!
	public static final Parcelable.Creator<User> CREATOR 
									= new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			Log.d("com.jalvilix.android", "JD: Creating User from Parcel in CREATOR");
			// Delegates to the parcel constructor, which must consume exactly what writeToParcel
			// produced.
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			Log.d("com.jalvilix.android", "JD: User Array Ctor in CREATOR called");
			return new User[size];
		}
	};

	public String getUsername() {
		return UserName;
	}


	public void setUserName(String userName) {
		this.UserName = userName;
	}


	public String getPassword() {
		return this.Password;
	}

    public String getEncryptedPassword(){
        return this.PasswordEnc;
    }


	public void setPassword(String password) {
		this.Password = password;
        // Recomputed together with Password so getEncryptedPassword never returns a value for an
        // older password.
        this.PasswordEnc = new NetworkConnection().md5(this.Password);
	}


	public String getPhoneNumber() {
		return PhoneNumber;
	}


	public void setPhoneNumber(String phoneNumber) {
		
		// An empty number is ignored and the old one kept; a null argument throws
		// NullPointerException.
		if(!phoneNumber.isEmpty())
			this.PhoneNumber = phoneNumber;
	}

	public String getCountry() {
		return Country;
	}


	public void setCountry(String country) {
		Country = country;
	}


	public List<Unit> getUnits() {
		return Units;
	}

	/**
	 * Names come out in list order, so position i matches the index used by setDefaultUnitNdx.
	 */
	public String[] getUnitsAsStringArray(){
		Log.d("com.jalvilix.android", "JD: At User.getUnitAsStringArray");
		Log.d("com.jalvilix.android", String.format("JD: Units Size = %d", Units.size()));
		String[] UnitList;
		UnitList = new String[Units.size()];
		int Ndx = 0;
		for (Unit unit : Units) {
			UnitList[Ndx++] = unit.getM_UnitName();
		}
		Log.d("com.jalvilix.android", "JD: Finished User.getUnitAsString");
		return UnitList;
	}
	
	public ArrayList<String> getUnitsAsStringList(){
		Log.d("com.jalvilix.android", "JD: At User.getUnitAsStringList");
		ArrayList<String> UnitList;
		UnitList = new ArrayList<String>();
		for (Unit unit : Units) {
			UnitList.add(unit.getM_UnitName());
		}
		Log.d("com.jalvilix.android", "JD: Finished User.getUnitAsStringList");
		return UnitList;
	}

	/**
	 * Returns the first unit whose name matches without regard to case, or null when none does.
	 */
	public Unit getUnitByName(String unit_name){
		for (Unit unit : Units) {
			if(unit.getM_UnitName().equalsIgnoreCase(unit_name)){
				return unit;
			}
		}
		return null;
	}
	
	
	/**
	 * Replaces the list reference without touching the default index, so getDefaultUnitNdx may
	 * report -1 afterwards.
	 */
	public void setUnits(List<Unit> units) {
		Units = units;
	}

	public boolean getbIsOnline() {
		return bIsOnline;
	}


	public void setbIsOnline(boolean bIsOnline) {
		this.bIsOnline = bIsOnline;
	}

}
