/*
 * Holds one Purpose string and lets it travel inside a Parcel: writeToParcel writes it, and
 * CREATOR rebuilds an object by passing the Parcel to the Parcel constructor, which reads it back.
 */
package com.jalvilix.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class dummy  implements Parcelable {
 
    String Purpose;
    
    public dummy(){
    	
    }
 
    /**
     * Fields must be read in the same order writeToParcel writes them; with only Purpose, one
     * readString matches the one writeString.
     */
    public dummy(Parcel in){
        Purpose = in.readString();
        Log.d("com.jalvilix.android","JD: Reading Purpose from Parcel. || Purpose is::" +this.Purpose );
        

    }
    
    public int describeContents(){
        return 0;
    }
 
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Purpose);
    }
 
    public static final Parcelable.Creator<dummy> CREATOR = new Parcelable.Creator<dummy>() {
        public dummy createFromParcel(Parcel in) {
            return new dummy(in);
        }
 
        public dummy[] newArray(int size) {
            return new dummy[size];
        }
    };

	public String getPurpose() {
		return Purpose;
	}

	public void setPurpose(String purpose) {
		Purpose = purpose;
	}


}
