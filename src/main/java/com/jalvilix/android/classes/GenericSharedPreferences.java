/*
 * Wraps the app's default SharedPreferences with one typed getter and setter per stored setting.
 * Each call looks up the preferences for the given Context and reads a key with a fixed fallback,
 * or writes it. The boolean and credential setters use commit, which writes to disk before
 * returning. The counters, version and per-unit command records use apply, which returns at once
 * and writes in the background. getMeasurementUnit is the exception: it takes no Context and reads
 * through the application singleton.
 */
package com.jalvilix.android.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvilix.android.v1_0_1.R;

public class GenericSharedPreferences {
	
	/**
	 * Package-private, so other classes in this package could read or write these keys directly
	 * and bypass the typed methods.
	 */
	static final String PREF_IS_DEMO = "IsDemo";
	static final String PREF_LOGGED_IN = "LoggedIn";
	static final String PREF_USERNAME = "UserName";
	static final String PREF_PASSWORD = "Password";
	static final String PREF_FIRST_TIME_INSTALL ="FirstTimeInstall";
	static final String PREF_PUSH_REGISTERED_TOC2C_SERVER="PushRegisteredToC2CServer";
	static final String PREF_PUSH_REG_ID="registration_id";   
	static final String PREF_LAST_DEFAULT_UNIT="LastDefaultUnit";   
	/**
	 * The last-command keys are prefixes; the methods append "-" and a unit id, so each unit keeps
	 * its own record.
	 */
	static final String PREF_LAST_SENT_COMMAND = "last-command";
	static final String PREF_LAST_SENT_COMMAND_TIMESTAMP = "last-command-timestamp";
	static final String PREF_LAST_SENT_SECURITY_COMMAND = "last-security-command";
	static final String PREF_LAST_SENT_SECURITY_COMMAND_TIMESTAMP = "last-security-command-timestamp";
	static final String PREF_LAST_SENT_SECURITY_COMMAND_LOCATION = "last-security-command-location";
	static final String PREF_NOTIFICATION_COUNT = "nots-count";
	static final String PREF_APP_VERSION = "appVersion";
	static final String PREF_VIBRATION_CONFIRMATIONS = "VibrateConfirmations_Pref"; 


	/**
	 * Every method goes through here, so all settings share one default preferences file,
	 * whichever Context is passed.
	 */
	static SharedPreferences getSharedPreferences(Context currentContext){
		return PreferenceManager.getDefaultSharedPreferences(currentContext);
	}
	
	public static boolean getPrefIsFirstInstall(Context currentContext){
		// Defaults to true, so a fresh install reports first install until
		// setPrefIsFirstInstall(false) is stored.
		boolean isFirstInstall = getSharedPreferences(currentContext).getBoolean(PREF_FIRST_TIME_INSTALL, true);
		return isFirstInstall;
	}

	public static void setPrefIsFirstInstall(Context currentContext, boolean isFirstInstall){
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putBoolean(PREF_FIRST_TIME_INSTALL, isFirstInstall);
		// commit blocks until the value is written; avoid calling these setters in tight loops on
		// the main thread.
		editor.commit();
	}
	
	public static boolean getPrefLoggedIn(Context currentContext)
	{
		boolean isLoggedIn = getSharedPreferences(currentContext).getBoolean(PREF_LOGGED_IN, false);
		return isLoggedIn;
	}

	public static void setPrefLoggedIn(Context currentContext, boolean isLoggedIn)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putBoolean(PREF_LOGGED_IN, isLoggedIn);
		editor.commit();
	}

	public static boolean getPrefIsDemo(Context currentContext)
	{
		boolean isDemo = getSharedPreferences(currentContext).getBoolean(PREF_IS_DEMO, false);
		return isDemo;
	}

	public static void setPrefIsDemo(Context currentContext, boolean isDemo)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putBoolean(PREF_IS_DEMO, isDemo);
		editor.commit();
	}
	
    public static String getPrefUsername(Context currentContext)
	{
		// An empty string, not null, signals that no username is stored.
		String userName= getSharedPreferences(currentContext).getString(PREF_USERNAME, "");
		return userName;
	}

	public static void setPrefUsername(Context currentContext, String userName)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putString(PREF_USERNAME, userName);
		editor.commit();
	}

	public static String getPrefPassword(Context currentContext)
	{
			// Falls back to an empty string when nothing is stored.
			String Password= getSharedPreferences(currentContext).getString(PREF_PASSWORD, "");
			return Password;
	}

		
	public static void setPrefPassword(Context currentContext,String Password)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putString(PREF_PASSWORD, Password);
		editor.commit();
	}

    public static boolean getPrefIsPushRegisteredToC2CServer(Context currentContext){
		boolean isPushRegisteredToC2CServer = getSharedPreferences(currentContext).getBoolean(PREF_PUSH_REGISTERED_TOC2C_SERVER, false);
		return isPushRegisteredToC2CServer;
	}

	public static void setPrefIsPushRegisteredToC2CServer(Context currentContext, boolean isPushRegisteredToC2CServer){
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putBoolean(PREF_PUSH_REGISTERED_TOC2C_SERVER, isPushRegisteredToC2CServer);
		editor.commit();
	}

	public static String getPrefPushNotificationRegID(Context currentContext){
		// An empty string means no registration id has been saved yet.
		String PushNotification_RegID= getSharedPreferences(currentContext).getString(PREF_PUSH_REG_ID, "");
		return PushNotification_RegID;
	}
	
	public static void setPrefPushNotificationRegID(Context currentContext, String PushNotification_RegID)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putString(PREF_PUSH_REG_ID,PushNotification_RegID);
		editor.commit();
	}
	
	public static int getLastDefaultUnit(Context currentContext)
	{
		// Returns 0 when no unit has been stored.
		return getSharedPreferences(currentContext).getInt(PREF_LAST_DEFAULT_UNIT, 0);
	}
	
	public static void setLastDefaultUnit(Context currentContext, int LastDefaultUnit)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putInt(PREF_LAST_DEFAULT_UNIT, LastDefaultUnit);
		// apply returns before the write reaches disk, though a read in this process right after
		// already sees the new value.
		editor.apply();
	}
	
	public static int getPrefAppVersion(Context currentContext)
	{
		// Integer.MIN_VALUE as the fallback lets callers tell "never stored" apart from any
		// ordinary version number.
		return getSharedPreferences(currentContext).getInt(PREF_APP_VERSION, Integer.MIN_VALUE);
	}
	
	public static void setPrefAppVersion(Context currentContext, int appVersion)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putInt(PREF_APP_VERSION, appVersion);
		editor.apply();
	}

	public static String getLastSentCommand(Context currentContext, String unit_id, String defaultValue)
	{
		// For example, unit_id "42" reads key "last-command-42"; a null unit_id becomes the key
		// "last-command-null" through string concatenation.
		return getSharedPreferences(currentContext).getString(PREF_LAST_SENT_COMMAND + "-" + unit_id, defaultValue);
	}

	public static void setLastSentCommand(Context currentContext, String unit_id, String command)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putString(PREF_LAST_SENT_COMMAND + "-" + unit_id, command);
		editor.apply();
	}

	public static long getLastSentCommandTimestamp(Context currentContext, String unit_id, long defaultValue)
	{
		// The timestamp uses a separate key per unit, so the command and its time are written by
		// two separate apply calls.
		return getSharedPreferences(currentContext).getLong(PREF_LAST_SENT_COMMAND_TIMESTAMP + "-" + unit_id, defaultValue);
	}

	public static void setLastSentCommandTimestamp(Context currentContext, String unit_id, long timestamp)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putLong(PREF_LAST_SENT_COMMAND_TIMESTAMP + "-" + unit_id, timestamp);
		editor.apply();
	}

	public static String getLastSentSecurityCommand(Context currentContext, String unit_id, String defaultValue)
	{
		// Security commands use their own prefix, so they never overwrite the plain last command
		// for the same unit.
		return getSharedPreferences(currentContext).getString(PREF_LAST_SENT_SECURITY_COMMAND + "-" + unit_id, defaultValue);
	}

	public static void setLastSentSecurityCommand(Context currentContext, String unit_id, String command)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putString(PREF_LAST_SENT_SECURITY_COMMAND + "-" + unit_id, command);
		editor.apply();
	}


	public static long getLastSentSecurityCommandTimestamp(Context currentContext, String unit_id, long defaultValue)
	{
		// The caller supplies the default, for example 0 to mean never sent.
		return getSharedPreferences(currentContext).getLong(PREF_LAST_SENT_SECURITY_COMMAND_TIMESTAMP + "-" + unit_id, defaultValue);
	}

	public static void setLastSentSecurityCommandTimestamp(Context currentContext, String unit_id, long timestamp)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putLong(PREF_LAST_SENT_SECURITY_COMMAND_TIMESTAMP + "-" + unit_id, timestamp);
		editor.apply();
	}

	public static String getLastSentSecurityCommandLocation(Context currentContext, String unit_id, String defaultValue)
	{
		// The location is kept as an opaque string; this class does not parse it.
		return getSharedPreferences(currentContext).getString(PREF_LAST_SENT_SECURITY_COMMAND_LOCATION + "-" + unit_id, defaultValue);
	}

	public static void setLastSentSecurityCommandLocation(Context currentContext, String unit_id, String location)
	{
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putString(PREF_LAST_SENT_SECURITY_COMMAND_LOCATION + "-" + unit_id, location);
		editor.apply();
	}

	public static boolean vibrationEnabled(Context currentContext){
		// No setter exists here. The value defaults to true, so vibration stays on unless
		// something else writes false under this key.
		return getSharedPreferences(currentContext).getBoolean(PREF_VIBRATION_CONFIRMATIONS, true);
	}


	public static int getNotificationCount(Context currentContext){
		// Missing means 0 notifications.
		return getSharedPreferences(currentContext).getInt(PREF_NOTIFICATION_COUNT, 0);
	}

	public static void setNotificationCount(Context currentContext, int count){
		SharedPreferences.Editor editor = getSharedPreferences(currentContext).edit();
		editor.putInt(PREF_NOTIFICATION_COUNT, count);
		editor.apply();
	}
	/**
	 * Requires JalvilixApplication.onCreate to have run, since getInstance is null before then.
	 */
	public static String getMeasurementUnit(){
		String key = JalvilixApplication.getInstance().getApplicationContext().getResources().getString(R.string.pref_key_measurement_unit);
		// Entry 0 of MeasurementValues is the default unit; Utils treats entry 1 as metric, so the
		// array order matters.
		String default_value = JalvilixApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.MeasurementValues)[0];
		return getSharedPreferences(JalvilixApplication.getInstance().getApplicationContext()).getString(key, default_value);
	}

}
