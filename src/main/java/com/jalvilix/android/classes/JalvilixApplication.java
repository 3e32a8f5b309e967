/*
 * The Application subclass that sets up the process-wide state. In onCreate it swaps the default
 * fonts through FontsOverride and then publishes itself as the static instance used by
 * getInstance. It also holds the signed-in User and an in-memory first-install flag, and offers a
 * vibrate helper gated by a preference. The remaining lifecycle overrides only log around the
 * super calls.
 */
package com.jalvilix.android.classes;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.util.Log;

import com.jalvilix.android.models.User;

@SuppressWarnings("unused")
public class JalvilixApplication extends Application {

	/**
	 * Stays null until onCreate finishes, so getInstance must not be used from anything that runs
	 * earlier.
	 */
	private static JalvilixApplication GlobalJalvilixSingleton;
	private User JalvilixUser;
	/**
	 * This flag is memory only and resets to true on every process start; it is separate from the
	 * first-install preference in GenericSharedPreferences.
	 */
	private boolean m_bFirstTimeInstall;

	/**
	 * These values must match FontsOverride's indexes, because the array filled with them is
	 * handed to FontsOverride.setDefaultFontEx.
	 */
	public final int FONT_REGULAR_NDX=0;
	public final int FONT_BOLD_NDX=1;
	public final int FONT_REGULARITALICS_NDX=2;
	public final int FONT_BOLDITALICS_NDX=3;
	

    public static JalvilixApplication getInstance () {
        return GlobalJalvilixSingleton;
    }

    @Override
    public void onCreate () {
        super.onCreate();
    	Log.d("com.jalvilix.android", "JD:: JalvilixApplication:: OnCreate:: Creating Application Instance for the First and Only time");
		
		// Always true, so only the first branch ever runs and all four styles use the same asset.
		boolean bUseProxima=true;
		
		String[] FontAssets = new String[4];
		// Only two field names are given; setDefaultFontEx uses indexes 0 and 1 of this array and
		// puts the italic styles only into the sDefaults table.
		String[] TypeFaceFields = {"DEFAULT", "DEFAULT_BOLD"};
		if (bUseProxima)
		{
			FontAssets[FONT_REGULAR_NDX]="fonts/ProximaNova.ttf";
			FontAssets[FONT_BOLD_NDX]="fonts/ProximaNova.ttf";
			FontAssets[FONT_REGULARITALICS_NDX]="fonts/ProximaNova.ttf";
			FontAssets[FONT_BOLDITALICS_NDX]="fonts/ProximaNova.ttf";
		}
		else
		{
			FontAssets[FONT_REGULAR_NDX]="fonts/HelveticaNeue-UltraLight.otf";
			FontAssets[FONT_BOLD_NDX]="fonts/HelveticaNeue-UltraLight.otf";
			FontAssets[FONT_REGULARITALICS_NDX]="fonts/HelveticaNeue-UltraLightItal.otf";
			FontAssets[FONT_BOLDITALICS_NDX]="fonts/HelveticaNeue-UltraLightItal.otf";
		}
		// Runs before any activity creates views, so their text uses the replaced defaults.
		FontsOverride.setDefaultFontEx(this,TypeFaceFields,FontAssets);
		JalvilixUser=null;
		m_bFirstTimeInstall=true;
        // Assigned last, after the font setup, so the instance is published only once the fonts
        // are in place.
        GlobalJalvilixSingleton = this;

    }
    
    public User getJalvilixUser() {
    	Log.d("com.jalvilix.android", "JD: Attempting to access Global JalvilixUser Object ");
    	// Returns null until setJalvilixUser is called, for example before login; callers must
    	// handle that.
    	if (JalvilixUser==null)
    	{
    		Log.d("com.jalvilix.android", "JD: JalvilixAPPLICATION class: WARNING! Jalvilix user is null and is being requested by someone. if not on purpose, then FAIL!");
    	}
		return JalvilixUser;
	}

	public void setJalvilixUser(User JalvilixUser) {
		Log.d("com.jalvilix.android", "JD: Attempting to update Global JalvilixUser Object ");
		this.JalvilixUser = JalvilixUser;
	}
	
    public void vibrate(){
    	// Re-reads the preference on every call, so a change takes effect on the next vibration.
    	final Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    	boolean isEnabled = GenericSharedPreferences.vibrationEnabled(getApplicationContext());
    	// Vibrates for 400 ms only when the device has a vibrator and the preference is on;
    	// otherwise it does nothing.
    	if (vibrator.hasVibrator() && isEnabled){
    		Log.e("com.jalvilix.android", "HV: Has Vibrator and attempting to Vibrate");
    		vibrator.vibrate(400);
    	}
    }

	public boolean isFirstTimeInstall() {
		return m_bFirstTimeInstall;
	}

	public void setFirstTimeInstall(boolean bIsFirst) {
		this.m_bFirstTimeInstall = bIsFirst;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	      Log.d("com.jalvilix.android", "JD:: JalvilixApplication:: calling onconfigchanged from Jalvilix Application class");
	      super.onConfigurationChanged(newConfig);
	      Log.d("com.jalvilix.android", "JD:: JalvilixApplication:: finished onconfigchanged from Jalvilix Application class");
	}
	
	@Override
	public void onLowMemory()
	{
	      Log.d("com.jalvilix.android", "JD:: JalvilixApplication:: calling onLowmemory from Jalvilix Application class");
	      super.onLowMemory();
	      Log.d("com.jalvilix.android", "JD:: JalvilixApplication:: finished onLowmemory from Jalvilix Application class");
	}
	
	@Override
	public void onTerminate()
	{
	      Log.d("com.jalvilix.android", "JD:: JalvilixApplication:: calling onTerminate from Jalvilix Application class");
	      super.onTerminate();
	      Log.d("com.jalvilix.android", "JD:: JalvilixApplication:: finished onTerminate from Jalvilix Application class");
	}
	
}
