package com.jalvilix.android.v1_0_1;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.dialogs.SpeedLimitDialog;
import com.jalvilix.android.fragments.ControlFragment;
import com.jalvilix.android.fragments.DefaultUnitFragment;
import com.jalvilix.android.fragments.EmptyDataFragment;
import com.jalvilix.android.fragments.MapFragment;
import com.jalvilix.android.fragments.NotificationFragment;
import com.jalvilix.android.fragments.SecurityFragment;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.UnitParserXML;
import com.jalvilix.android.models.User;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends FragmentActivity implements
		ControlFragment.onUserUpdatedListener,
		DefaultUnitFragment.DefaultUnitChangedListener,
		SpeedLimitDialog.SpeedParamsChangedListener {
	// Global constants and class objects
	public User JalvilixUser;
	/**
	 * The four tab indices must match the order of tab_names, the cases in getItem and
	 * getPageIconResId, and the value returned by getCount.
	 */
	public final String FirstInstallPref = "FirstTimeInstall";
	public final int MAPS_INDEX = 0;
	public final int CONTROLS_INDEX = 1;
	public final int SECURITY_INDEX = 2;
	public final int NOTIFICATION_INDEX = 3;

	/**
	 * Codes for LaunchNewActivity. They must stay final with constant initializers, because they
	 * are used as switch case labels.
	 */
	public final int WELCOME_ACTIVITY = 0;
	public final int LOGIN_ACTIVITY = 1;
	public final int MAIN_ACTIVITY = 2;
	public final int SETTINGS_ACTIVITY = 3;
	public final int NETWORK_ACTIVITY = 4;
	public final int UNIT_ACTIVITY = 5;
	public final int INTRODUCTION_ACTIVITY = 6;
	public final int LOADING_ACTIVITY = 7;

	public static final int TYPE_VERSION_CODE = 0;
	public static final int TYPE_VERSION_NAME = 1;

	public NetworkConnection JalvilixServer;
	public UnitParserXML UnitParser;
	public MapFragment mMapsScreen;
	public SecurityFragment m_SecurityFragment;
	public Context m_Context;

	// String Log list for debugging
	String Log_LifeCycle = "JD Main Activity Cycle is:: ";

	// Tab Navigation class objects
	public MainpagePagerAdapter mMainpagePagerAdapter;
	public PagerSlidingTabStrip tabs;
	/**
	 * Static, so the static badge helpers can reach the view. It is null until
	 * setupNotificationBadge builds it.
	 */
	private static TextView mBadge;// Badge showing the number of notifications
	private static int mBadgeIndex = 0;
	public ViewPager mViewPager;
	public SharedPreferences mSharedPrefs;

	// ActionBar class objects
	public ActionBar actionBar;
	public Menu ActionBar_Menu;

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_MESSAGE = "message";

	// Gcm Variables
	GoogleCloudMessaging m_Gcm;
	String m_PushNotification_RegID;
	String m_PUSH_SENDER_ID = "YOUR_GCM_SENDER_ID"; /* GCM sender ID */

	AtomicInteger m_MsgId = new AtomicInteger();

	// OnCreate - the main logic for creation
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("com.jalvilix.android",
				"JD: MainActivity Debug:: Entry point for onCreate, main activity is being created ");
		super.onCreate(savedInstanceState);
		m_Context = getApplicationContext();
		Log.d("com.jalvilix.android",
				"JD: MainActivity Debug:: super.onCreate, main activity is STILL being created ");

		// When Play Services is missing, checkPlayServices shows an error dialog or finishes the
		// activity. In that case no layout is set and tabs stays null.
		if (checkPlayServices()) {
			// Get preferences from GenericPrefs for debugging
			String UserName, PassWord;
			boolean bLoggedInBefore;
			UserName = GenericSharedPreferences.getPrefUsername(this);
			PassWord = GenericSharedPreferences.getPrefPassword(this);
			bLoggedInBefore = GenericSharedPreferences.getPrefLoggedIn(this);

			Log.d("com.jalvilix.android", "JD: GenSharedPref User = " + UserName);
			Log.d("com.jalvilix.android", "JD: GenSharedPref Pass = "
					+ (PassWord.isEmpty() ? "<empty>" : "<set>"));
			Log.d("com.jalvilix.android", "JD: GenSharedPref LoggedInBefore = "
					+ bLoggedInBefore);

			// An empty saved password means the app is freshly installed or the user signed out,
			// because SignOut saves "" as the password.
			if (PassWord.isEmpty()) {
				// If this is the first install or it has been manually
				// signed-out before, launch the WelcomeActivity
				finish();
				Log.d("com.jalvilix.android",
						"JD: MainActivity:: First Time install or User has signed out");
				Log.d("com.jalvilix.android",
						"JD: MainActivity:: Launching login act from main");
				JalvilixApplication.getInstance().setFirstTimeInstall(false);// First
																			// time
																			// install
																			// done
				LaunchNewActivity(WELCOME_ACTIVITY);
			} else {
				Log.d("com.jalvilix.android",
						"JD: MainActivity Performing Auto-Login in background");

				// If no current Global User state exists, let the loading
				// activity create one
				if (JalvilixApplication.getInstance().getJalvilixUser() == null) {
					Log.d("com.jalvilix.android",
							"JD: MainActivity::OnCreate:: No current/cached UserSession found..");
					Log.d("com.jalvilix.android",
							"JD: MainActivity::OnCreate::  Calling LoadingActivity to start a new user session..");
					finish();
					LaunchNewActivity(LOADING_ACTIVITY);// Show loading screen
														// while we procure the
														// rest of the data
				} else {
					Log.d("com.jalvilix.android",
							"JD: MainActivity::OnCreate:: UserSession already exists from current or cached.. Proceed");

					// Else Global User is already set
					Log.d("com.jalvilix.android",
							"JD: MainActivity:: Proceed to instantiate current user with Global Jalvilix User");
					// The layout must be set before the findViewById calls for the pager and tabs
					// below.
					setContentView(R.layout.activity_main);
					JalvilixUser = JalvilixApplication.getInstance().getJalvilixUser();
					/* Show Current Default Unit To Test Global User Login */
					Toast.makeText(
							this,
							"Default unit is: "
									+ JalvilixUser.getDefaultUnit().getM_UnitName(),
							Toast.LENGTH_LONG).show();

					// Check if app is already registered for push
					// notifications. If it is not, register in the background
					m_Gcm = GoogleCloudMessaging.getInstance(this);
					// Returns "" when no ID is stored, or when the app version changed since the
					// ID was saved. Either way the device registers again below.
					m_PushNotification_RegID = getRegistrationID(m_Context);

					if (m_PushNotification_RegID.isEmpty()) {
						// If no device reg. ID found
						Log.d("com.jalvilix.android",
								"JD: No registration ID, calling registerInBackground");
						registerInBackground();
					} else {
						Log.d("com.jalvilix.android",
								"JD: Found registration ID, no need to re-register. RegID = "
										+ m_PushNotification_RegID);
						/* If device is registerd with GCM, but not to C2C, re-register */
						boolean isPushRegisteredToC2CServer = GenericSharedPreferences
								.getPrefIsPushRegisteredToC2CServer(m_Context);
						// The device holds an ID but the backend has no record of it, so only the
						// backend step is repeated; the GCM step is skipped.
						if (!isPushRegisteredToC2CServer) {
							Log.d("com.jalvilix.android",
									"JD: reg ID exists on GCM but not on C2C server");
							Log.d("com.jalvilix.android",
									"JD: reregistering the ID to C2C server");
							ReregisterInBackground();
						}
					}

					// Create and initialize the viewpager with sliding tabs
					mMainpagePagerAdapter = new MainpagePagerAdapter(
							getSupportFragmentManager());
					mViewPager = (ViewPager) findViewById(R.id.pager);
					// The adapter must be set before the strip is bound to the pager, since the
					// strip builds its tabs from the adapter.
					mViewPager.setAdapter(mMainpagePagerAdapter);

					tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
					tabs.setViewPager(mViewPager);

					// Add an on page selected listener to the ViewPager/tabs
					// object
					tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							setTitle(mMainpagePagerAdapter
									.getPageTitle(position));
							Log.w("com.jalvilix.android", "JD: Page Changed");

							// Opening the Alerts tab clears the badge and saves a count of 0.
							if (position == NOTIFICATION_INDEX) {
								refreshBadgeIndex(0);
							}

						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
							// Not used
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
							// Not used
						}
					});

					// Load the default preference values from an XML resource
					PreferenceManager.setDefaultValues(this, R.xml.preferences,
							false);
					Log.w("com.jalvilix.android", "JD: Completed OnCreate Activty");
				}
			}
		} else {
			Toast.makeText(this, "This device is not supported for Play Services",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onPause() {
		Log.d("com.jalvilix.android", Log_LifeCycle + "onPause");
		super.onPause();
		Log.d("com.jalvilix.android", Log_LifeCycle + "finishing onPause");
	}

	@Override
	protected void onResume() {
		Log.d("com.jalvilix.android", Log_LifeCycle + "onResume");
		super.onResume();
		// Checked again on each resume in case Play Services changed while the app was away.
		checkPlayServices();
		// Returns early when onCreate left without building the tabs.
		setupNotificationBadge();

		Log.d("com.jalvilix.android", Log_LifeCycle + "finishing onResume");
	}

	@Override
	protected void onStop() {
		Log.d("com.jalvilix.android", Log_LifeCycle + "onStop");
		super.onStop();
		Log.d("com.jalvilix.android", Log_LifeCycle + "finishing onStop");
	}

	@Override
	protected void onDestroy() {
		Log.d("com.jalvilix.android", Log_LifeCycle + "onDestroy");
		super.onDestroy();
		Log.d("com.jalvilix.android", Log_LifeCycle + "finishing onDestroy");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("com.jalvilix.android", Log_LifeCycle + "Restoring Instance State");
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("com.jalvilix.android", Log_LifeCycle
				+ "finishing restoring Instance State");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("com.jalvilix.android", Log_LifeCycle + "Saving Instance State");
		super.onSaveInstanceState(outState);
		Log.d("com.jalvilix.android", Log_LifeCycle
				+ "finishing Saving Instance State");
	}

	public void NotifyLifeCycleChange(String Log_LifeCycle) {
		Toast.makeText(MainActivity.this, Log_LifeCycle, Toast.LENGTH_LONG)
				.show();
	}

	// OnUserUpdatedListener callback. Logs the units of the updated user.
	@Override
	public void onUserUpdated(User user) {
		Log.d("com.jalvilix.android",
				"JD: A Fragment has updated Jalvilix User. MainActivity.OnUserUpdated is querying some data from JalvilixUser to confirm success");
		for (Unit unit : user.Units)
		{
			Log.d("com.jalvilix.android",
					"JD: Debug CurrentUser is" + user.getUsername());
			Log.d("com.jalvilix.android",
					"JD: Debug UnitIndex:" + user.Units.indexOf(unit)
							+ "|| My UnitName is :: " + unit.getM_UnitName());
			Log.d("com.jalvilix.android",
					"JD: Debug UnitIndex:" + user.Units.indexOf(unit)
							+ "|| Longitude:"
							+ unit.getM_LastIdleCheckLongitude()
							+ "|| Latitude:"
							+ unit.getM_LastIdleCheckLatitude()
							+ "|| SpeedLimit:" + unit.getM_SpeedLimit());

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.w("jalvilix", "On configuration changed called");
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.w("jalvilix", "Landscape orientation");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.w("jalvilix", "Portrait orientation");
		}
	}

	// Inflates the menu. Returns true if menu has been created successfully.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a session (onCreate stopped at the Play Services check) there is no menu
		if (JalvilixUser == null) {
			return false;
		}
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so the dialog callbacks can retitle the menu item later. UpdateMenuDefaultUnitTitle
		// needs this reference set first.
		ActionBar_Menu = menu;// Initialize global actionbar menu reference
		UpdateMenuDefaultUnitTitle();
		return true;
	}

	public void onMenuSettingsSelected(MenuItem item) {

		LaunchNewActivity(SETTINGS_ACTIVITY);
	}

	public void onMenuSignOutSelected(MenuItem item) {

		SignOut();
	}

	// Handles the menu item selections
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_defaultUnit:
			showSetDefaultUnitDialog();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Popup dialog to allow user to change their default unit
	public void showSetDefaultUnitDialog() {
		// Create an instance of the dialog fragment and show it
		DialogFragment dialog = new DefaultUnitFragment();
		// Uses the framework fragment manager because DefaultUnitFragment is shown as an
		// android.app.DialogFragment, not a support fragment.
		dialog.show(getFragmentManager(), "DefaultUnitFragment");
	}

	// Called when a user has changed the speedlimit/units using the speed
	// limit dialog
	@Override
	public void onSpeedParamsChanged(DialogFragment dialog) {
		Log.d("com.jalvilix.android",
				"JD: MainActivity:SpeedParamsChanged:: *Attempt: Update the speed text on Security Frag");
		// update the speed limit text by using the security fragment object
		// reference
		m_SecurityFragment.updateSpeedText();
		Log.d("com.jalvilix.android",
				"JD: MainActivity:SpeedParamsChanged:: *Success: Updated the speed text");
	}

	// Called when a user has changed the unit using the default unit dialog.
	@Override
	public void onUnitChangedClick(DialogFragment dialog) {
		UpdateMenuDefaultUnitTitle();
		Log.d("com.jalvilix.android",
				"JD: OnUnitChanged:: *Attempt: Update the unit on map");
		// mMapsScreen is assigned when the map tab is created or restored, see onAttachFragment.
		mMapsScreen.updateUnitStatus();
		Log.d("com.jalvilix.android",
				"JD: OnUnitChanged:: *Success: Updated the unit on map");
	}

	// A recreated activity gets its tabs back from the fragment manager, without getItem
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof MapFragment) {
			mMapsScreen = (MapFragment) fragment;
		} else if (fragment instanceof SecurityFragment) {
			m_SecurityFragment = (SecurityFragment) fragment;
		}
	}

	/**
	 * Requires onCreateOptionsMenu to have run and JalvilixUser to be set.
	 */
	public void UpdateMenuDefaultUnitTitle() {
		// Updates the default unit title in the actionbar menu
		// Get "Default Unit" drop down menu item reference
		MenuItem DefaultUnitMenu = ActionBar_Menu
				.findItem(R.id.action_defaultUnit);
		// Set the menu title to the current default unit
		DefaultUnitMenu.setTitle(JalvilixUser.getDefaultUnit().getM_UnitName());
	}

	// Launches the activity matching the given index
	public void LaunchNewActivity(int NewActivity) {
		Intent intent;
		Log.d("com.jalvilix.android", "JD: Launching Activity via intents");
		// The main, network and unit codes, and any unknown code, leave intent null, so nothing is
		// started.
		switch (NewActivity) {
		case WELCOME_ACTIVITY:
			intent = new Intent(this, WelcomeActivity.class);
			break;
		case LOGIN_ACTIVITY:
			intent = new Intent(this, LoginActivity.class);
			break;
		case MAIN_ACTIVITY:
			// Nothing is launched for the main activity
			intent = null;
			break;
		case SETTINGS_ACTIVITY:
			intent = new Intent(this, SettingsActivity.class);
			break;
		case NETWORK_ACTIVITY:
			intent = null;
			break;
		case UNIT_ACTIVITY:
			intent = null;
			break;
		case INTRODUCTION_ACTIVITY:
			intent = new Intent(this, WelcomeActivity.class);
			break;
		case LOADING_ACTIVITY:
			intent = new Intent(this, LoadingActivity.class);
			break;
		default:
			intent = null;
			break;
		}
		// Only start when an intent was created
		if (intent != null)
			startActivity(intent);
	}

	// Push notification handling.
	// Method used to verify the latest google play services is installed on the
	// current device
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// 9000 is the request code passed to the error dialog.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						9000).show();
			} else {
				Log.d("com.jalvilix.android",
						"JD: ERROR!! Play Services is not installed on this device");
				// The error cannot be resolved by the user, so the activity closes.
				finish();
			}
			return false;
		}
	}

	/**
	 * Never returns null. When the app version differs from the one saved with the ID, a
	 * background deregistration is started and "" is returned, so the caller registers a new ID.
	 */
	private String getRegistrationID(Context context) {

		// Check if we have registration ID saved to generic prefs
		String registrationID = GenericSharedPreferences
				.getPrefPushNotificationRegID(m_Context);

		// If registration ID already exists, test for other variables
		if (registrationID.isEmpty()) {
			Log.d("com.jalvilix.android", "JD: Push Registration ID not found");
			registrationID = "";
		} else {
			// Check if the current version of the app has changed since last
			// registration.
			// If it has changed, clear stored registration ID, and force
			// re-registration.
			int registeredVersion = GenericSharedPreferences
					.getPrefAppVersion(m_Context);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				// Remove Device Registration From C2C Backend Servers

				DeregisterInBackground();

				// Set the empty string
				Log.d("com.jalvilix.android",
						"JD: App version has changed, clearing push reg id");
				registrationID = "";
			}

		}
		return registrationID;
	}

	/**
	 * Returns the version code of this app.
	 * 
	 * @param context
	 *            the context (e.g., the Activity).
	 * @return int the version code of the installed app package.
	 */
	private static int getAppVersion(final Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static String getAppVersionName(final Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);

	}

	/**
	 * Blocking network call, so run it off the UI thread. It reads the global user, which must be
	 * non-null. Any response without an IOException counts as success; the body is not inspected.
	 */
	private boolean sendRegistrationIdToBackend() {

		NetworkConnection conn = new NetworkConnection();
		String AppName = getPackageName();
		String DeviceName = getDeviceName();
		String Regid = m_PushNotification_RegID;
		String AppVersion = MainActivity.getAppVersionName(m_Context);

		// Uri.Builder encodes each query value, so user names and device names containing spaces
		// or symbols are sent intact.
		final String URL = new Uri.Builder().scheme("https")
				.authority("www.fleet-portal.example")
				.path("/track/remote_latest_status.php")
				.appendQueryParameter("login", "true")
				.appendQueryParameter("username", JalvilixApplication
						.getInstance().getJalvilixUser().getUsername())
				.appendQueryParameter("password", JalvilixApplication.getInstance()
						.getJalvilixUser().getEncryptedPassword())
				.appendQueryParameter("command", "REGISTER_PUSH")
				.appendQueryParameter("devicePhoneName", DeviceName)
				.appendQueryParameter("device_token", Regid)
				.appendQueryParameter("appName", AppName)
				.appendQueryParameter("appVersion", AppVersion)
				.appendQueryParameter("pushDeviceType", "1").build().toString();

		// The URL carries the password, so it is not logged
		Log.d("com.jalvilix.android", "JD: URL Construct :: REGISTER_PUSH");
		boolean bSuccess;

		try {
			String resp = conn.DownloadUrlAsString(URL);
			Log.d("com.jalvilix.android",
					"JD: Push Reg Stream conversion success. Server Response is :: "
							+ resp);
			bSuccess = true;
		} catch (IOException e) {
			Log.d("com.jalvilix.android",
					"JD: Push Reg IO exception from DownloadUrlAsString "
							+ e.getMessage());
			bSuccess = false;
		}

		return bSuccess;
	}

	// Signs the user out: removes the push registration, clears the saved
	// credentials and returns to the welcome screen
	private void SignOut() {
		Log.d("com.jalvilix.android", "JD: SignOut:: Calling DeRegisterInBackground");
		DeregisterInBackground();
		Log.d("com.jalvilix.android", "JD: SignOut:: Clearing Shared Prefs");
		GenericSharedPreferences.setPrefUsername(this, "");
		GenericSharedPreferences.setPrefPassword(this, "");
		GenericSharedPreferences.setPrefLoggedIn(getApplicationContext(), false);
		GenericSharedPreferences.setNotificationCount(this, 0);
		GenericSharedPreferences.setLastDefaultUnit(JalvilixApplication
				.getInstance().getApplicationContext(), 0);
		Log.d("com.jalvilix.android", "JD: SignOut:: Setting Global User to null");
		JalvilixApplication.getInstance().setJalvilixUser(null);
		Log.d("com.jalvilix.android", "JD: SignOut:: Calling WelcomeActivity");
		finish();
		LaunchNewActivity(WELCOME_ACTIVITY);
	}

	private void AttemptLogin() {
		
	}

	/**
	 * The fields below read the preferences when the task is created, on the calling thread.
	 * doInBackground then replaces the activity's JalvilixServer, UnitParser and JalvilixUser from the
	 * worker thread.
	 */
	private void LoginAsync() {
		new AsyncTask<Void, Void, Boolean>() {
			public List<Unit> Units;
			String serverResponse = "";
			String UserName = GenericSharedPreferences
					.getPrefUsername(m_Context);
			String Password = GenericSharedPreferences
					.getPrefPassword(m_Context);

			@Override
			protected Boolean doInBackground(Void... params) {
				JalvilixServer = new NetworkConnection();
				UnitParser = new UnitParserXML();
				JalvilixUser = new User(UserName, Password);

				JalvilixUser.setPassword(Password);
				Log.d("com.jalvilix.android",
						"JD:MainAct::LoginAsync:: Password after hex MD5 hash set");

				final String URL = new Uri.Builder().scheme("https")
						.authority("www.fleet-portal.example")
						.path("/track/remote_latest_status.php")
						.appendQueryParameter("command", "unit_list")
						.appendQueryParameter("login", "true")
						.appendQueryParameter("username", UserName)
						.appendQueryParameter("password",
								JalvilixUser.getEncryptedPassword()).build()
						.toString();

				// The URL carries the password, so it is not logged
				Log.d("com.jalvilix.android",
						"JD:MainAct::LoginAsync::  URL Construct :: unit_list");

				Log.d("com.jalvilix.android",
						"JD:MainAct::LoginAsync::  background work");
				// Download the server response and verify the login
				boolean bSuccess;
				try {
					Log.d("com.jalvilix.android",
							"JD:MainAct::LoginAsync::  Init network connection and contact server");
					serverResponse = JalvilixServer.DownloadUrlAsString(URL);
					Log.d("com.jalvilix.android",
							"JD:MainAct::LoginAsync::  Stream conversion success. Server Response is :: "
									+ serverResponse);

					// Login success depends only on verifyLogIn accepting the response.
					bSuccess = UnitParser.verifyLogIn(serverResponse);

				} catch (IOException e) {
					Log.d("com.jalvilix.android",
							"JD:MainAct::LoginAsync::  IO exception from DownloadUrlAsString "
									+ e.getMessage());
					bSuccess = false;
				}

				if (bSuccess) {
					// Parse the users units, and load to global user object
					try {
						Log.d("com.jalvilix.android",
								"JD:MainAct::LoginAsync::  Init Parser and process as inputstream");
						// A parse failure fails the login, so no user is stored without units.
						Units = UnitParser.parseUnits(serverResponse);

						// set the users unit list and default unit
						JalvilixUser.setUnits(Units);
						int UnitNdx = GenericSharedPreferences
								.getLastDefaultUnit(JalvilixApplication
										.getInstance().getApplicationContext());
						// The saved default unit index is reused across logins; SignOut resets it
						// to 0.
						JalvilixUser.setDefaultUnitNdx(UnitNdx);
					} catch (IOException e) {
						Log.d("com.jalvilix.android",
								"JD:MainAct::LoginAsync::  IO exception from ParseUnits "
										+ e.getMessage());
						e.printStackTrace();
						bSuccess = false;
					} catch (XmlPullParserException e) {
						Log.d("com.jalvilix.android",
								"JDMainAct::LoginAsync:: : xml parser exception "
										+ e.getMessage());
						e.printStackTrace();
						bSuccess = false;
					}
				}

				return bSuccess;
			}

			protected void onProgressUpdate(Long... progress) {
				Log.d("com.jalvilix.android",
						"JD:MainAct::LoginAsync::  Downloaded bytes::"
								+ progress[0]);
			}

			// This is in the UI thread, so we can mess with the UI
			@Override
			protected void onPostExecute(Boolean success) {

				Log.d("com.jalvilix.android",
						"JD:MainAct::LoginAsync::  Login Async post is complete");
				if (success) {
					Log.d("com.jalvilix.android",
							"JD:MainAct::LoginAsync::  post success. Initiate main activity");

					Log.d("com.jalvilix.android",
							"JD:MainAct::LoginAsync::  Saving JalvilixUserObject to Global App State");
					// The global user is replaced only after a successful login.
					JalvilixApplication.getInstance().setJalvilixUser(JalvilixUser);
				}
			}

			@Override
			protected void onCancelled() {

			}
		}.execute(null, null, null);

	}

	/**
	 * Sets the backend flag to match the result, so after a failure the next onCreate tries again.
	 */
	private void ReregisterInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				boolean bSuccess = sendRegistrationIdToBackend();
				if (bSuccess) {
					Log.d("com.jalvilix.android",
							"JD: ReregisterInBackground Success. Setting flag RegisteredToC2cServer to true");
					GenericSharedPreferences.setPrefIsPushRegisteredToC2CServer(
							m_Context, true);
				} else {
					Log.d("com.jalvilix.android",
							"JD: FAILED to Reregister GCM Reg ID. to C2C server. ID = "
									+ m_PushNotification_RegID);
					GenericSharedPreferences.setPrefIsPushRegisteredToC2CServer(
							m_Context, false);
				}

				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("com.jalvilix.android",
						"JD: Push not REregistration success");
			}
		}.execute(null, null, null);
	}

	// Removes this device's push registration from the backend in the
	// background
	private void DeregisterInBackground() {
		// On success the flag is cleared and "" is saved as the ID, so getRegistrationID reports
		// no ID next time. On failure both are left unchanged.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				Log.d("com.jalvilix.android",
						"JD: Removing GCM Reg ID. from C2C server. ID = "
								+ m_PushNotification_RegID);

				boolean bSuccess = DeRegisterFromBackend();
				if (bSuccess) {
					Log.d("com.jalvilix.android",
							"JD: DeregisterInBackground Success. Setting flag RegisteredToC2cServer to false");
					GenericSharedPreferences.setPrefIsPushRegisteredToC2CServer(
							m_Context, false);
					// Reset reg id to empty, not null
					GenericSharedPreferences.setPrefPushNotificationRegID(
							m_Context, "");
				} else {
					Log.d("com.jalvilix.android",
							"JD: FAILED to Clear GCM Reg ID. from C2C server. ID = "
									+ m_PushNotification_RegID);
				}

				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("com.jalvilix.android",
						"JD: Push not DEregistration success");
			}
		}.execute(null, null, null);
	}

	/**
	 * Same request shape as sendRegistrationIdToBackend, with the DEREGISTER_PUSH command. It uses
	 * this activity's user, which SignOut leaves in place when it clears the global one.
	 */
	private boolean DeRegisterFromBackend() {
		NetworkConnection conn = new NetworkConnection();
		String AppName = getPackageName();
		String DeviceName = getDeviceName();
		// The saved ID: after an app upgrade onCreate has already cleared m_PushNotification_RegID
		String Regid = GenericSharedPreferences.getPrefPushNotificationRegID(m_Context);
		String Username = JalvilixUser.getUsername();
		String Password = JalvilixUser.getEncryptedPassword();

		String AppVersion = MainActivity.getAppVersionName(m_Context);

		final String URL = new Uri.Builder().scheme("https")
				.authority("www.fleet-portal.example")
				.path("/track/remote_latest_status.php")
				.appendQueryParameter("login", "true")
				.appendQueryParameter("username", Username)
				.appendQueryParameter("password", Password)
				.appendQueryParameter("command", "DEREGISTER_PUSH")
				.appendQueryParameter("device_token", Regid)
				.appendQueryParameter("appName", AppName)
				.appendQueryParameter("appVersion", AppVersion).build()
				.toString();

		// The URL carries the password, so it is not logged
		Log.d("com.jalvilix.android", "JD: URL Construct :: DEREGISTER_PUSH");
		boolean bSuccess;

		try {
			String resp = conn.DownloadUrlAsString(URL);
			Log.d("com.jalvilix.android",
					"JD: Push DeRegister Stream conversion success. Server Response is :: "
							+ resp);
			bSuccess = true;
		} catch (IOException e) {
			Log.d("com.jalvilix.android",
					"JD: Push DeRegister IO exception from DownloadUrlAsString "
							+ e.getMessage());
			bSuccess = false;
		}

		return bSuccess;
	}

	/**
	 * The app version is saved with the ID so getRegistrationID can detect an upgrade and force a
	 * new registration.
	 */
	private void storeRegistrationId(Context context, String regId) {

		int appVersion = getAppVersion(context);
		Log.d("com.jalvilix.android", "JD: Saving regId on app version "
				+ appVersion);
		GenericSharedPreferences.setPrefPushNotificationRegID(m_Context, regId);
		GenericSharedPreferences.setPrefAppVersion(m_Context, appVersion);
	}

	/**
	 * m_Gcm.register blocks, so it runs here. The ID is saved only after the backend accepts it;
	 * after a failure nothing is saved, and the next launch registers again.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					// Covers a call made before onCreate set up the instance.
					if (m_Gcm == null) {
						m_Gcm = GoogleCloudMessaging.getInstance(m_Context);
					}
					m_PushNotification_RegID = m_Gcm.register(m_PUSH_SENDER_ID);
					msg = "Device registered, registration ID="
							+ m_PushNotification_RegID;
					// Send the registration ID to the server so it can send
					// push messages to the app.

					Log.d("com.jalvilix.android",
							"JD: Pushing GCM Reg ID. to C2C server. ID = "
									+ m_PushNotification_RegID);

					boolean bSuccess = sendRegistrationIdToBackend();
					if (bSuccess) {
						Log.d("com.jalvilix.android",
								"JD: Storing Push Reg ID to prefs for GCM & C2CServer. ID = "
										+ m_PushNotification_RegID);
						// Stores the ID and app version in SharedPrefs
						storeRegistrationId(m_Context, m_PushNotification_RegID);

						GenericSharedPreferences
								.setPrefIsPushRegisteredToC2CServer(m_Context,
										true);

					} else {
						Log.d("com.jalvilix.android",
								"JD: FAILED to Push GCM Reg ID. to C2C server. ID = "
										+ m_PushNotification_RegID);
					}

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Log.d("com.jalvilix.android",
							"JD: ERROR! Push Server Registration Error. Msg = "
									+ msg);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(m_Context,
									"Push Server Registration Error", Toast.LENGTH_LONG).show();
						}
					});
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("com.jalvilix.android", "JD: Push note registration success");
			}
		}.execute(null, null, null);
	}

	// Returns a human recognizable device name. Used for push notifications.
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty input gives "". Only the first character is upper-cased; the rest are left as
	 * they are.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private void setupNotificationBadge() {
		// the tabs only exist once the main layout has been set up
		if (tabs == null) {
			return;
		}
		// check we have the tab button in the ui
		LinearLayout tabView = (LinearLayout) tabs.getChildAt(0);
		// The tab strip's first child holds one view per tab, in tab order. The Alerts tab's view is
		// an ImageButton because the adapter supplies icons. Once it has been wrapped, it is a
		// FrameLayout, so this check stops later onResume calls from wrapping it again.
		if (tabView.getChildAt(NOTIFICATION_INDEX) instanceof ImageButton) {
			// save notifications button
			ImageButton notsView = (ImageButton) tabView.getChildAt(NOTIFICATION_INDEX);

			// remove the old button
			tabView.removeViewAt(NOTIFICATION_INDEX);

			// create a new layout to place in the tab list
			FrameLayout frameView = new FrameLayout(this);
			// A width of 0 with weight 1 gives the wrapped tab the same share of the strip as the
			// other tabs.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			frameView.setLayoutParams(params);

			// alter current button params to fill the parent and insert
			// inside parent
			notsView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// create a textview to display notification count badge
			mBadge = new TextView(this);
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			// The margins are in pixels. With centre gravity in a FrameLayout, a right margin of
			// 30 and a bottom margin of 20 move the badge 30 px left and 20 px up from the centre.
			params2.setMargins(0, 0, 30, 20);
			mBadge.setLayoutParams(params2);
			mBadge.setBackgroundResource(R.drawable.nots_badge_background);
			mBadge.setGravity(Gravity.CENTER);
			mBadge.setTextAppearance(this, R.style.notificationBadgeText);

			// insert elements to ui
			frameView.addView(notsView);
			frameView.addView(mBadge);
			// The frame is appended at the end rather than at NOTIFICATION_INDEX. This keeps the
			// Alerts tab in position only while it is the last of the four tabs.
			tabView.addView(frameView);
		}

		// setup the number of current notifications
		// whenever returning to this activity
		mBadgeIndex = GenericSharedPreferences
				.getNotificationCount(MainActivity.this);
		refreshBadgeIndex(getBadgeIndex());
	}

	private static int getBadgeIndex() {
		return mBadgeIndex;
	}

	/**
	 * Caps the displayed text at two characters: 9 gives "9" and 12 gives "9+".
	 */
	private static String getBadgeIndexToString() {
		int index = getBadgeIndex();
		return (index > 9) ? "9+" : String.valueOf(index);
	}

	/**
	 * Does nothing while the badge view does not exist: it changes neither the in-memory count nor
	 * the saved count. A count of 0 or below hides the badge.
	 */
	private static void refreshBadgeIndex(int badgeIndex) {
		if (mBadge != null) {
			// set to badge
			mBadgeIndex = badgeIndex;

			// save notification count
			GenericSharedPreferences.setNotificationCount(JalvilixApplication
					.getInstance().getApplicationContext(), badgeIndex);

			// change badge indicator
			if (mBadgeIndex > 0) {
				mBadge.setText(getBadgeIndexToString());
				mBadge.setVisibility(View.VISIBLE);
			} else {
				mBadge.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Adds to the in-memory count and saves the total. For example, 8 + 3 = 11, which is saved as
	 * 11 and shown as "9+". It is static so it can be called without an activity reference.
	 */
	public static void addToBadgeIndex(int count) {
		refreshBadgeIndex(mBadgeIndex + count);
	}

	/**
	 * Implements IconTabProvider, so the strip shows icons instead of the titles in tab_names.
	 */
	public class MainpagePagerAdapter extends FragmentPagerAdapter implements
			PagerSlidingTabStrip.IconTabProvider {
		String tab_names[] = { "Finder", "Controls", "Security", "Alerts" };

		public MainpagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Only the map and security cases also assign the activity's fields.
			Fragment fragment;
			switch (index) {
			case MAPS_INDEX:
				// Only the map tab sets the activity title here; other titles are set by the
				// page-change listener.
				setTitle(tab_names[index]);
				Log.d("com.jalvilix.android", "JD: Loading Map fragment");
				fragment = mMapsScreen = new MapFragment();
				break;
			case CONTROLS_INDEX:
				Log.d("com.jalvilix.android", "JD: Loading Control fragment");
				fragment = new ControlFragment();
				break;
			case SECURITY_INDEX:
				Log.d("com.jalvilix.android", "JD: Loading Security fragment");
				fragment = m_SecurityFragment = new SecurityFragment();
				break;
			case NOTIFICATION_INDEX:
				Log.d("com.jalvilix.android",
						"JD: Loading Notification fragment or empty data fragment");
				int NotificationCount = 0;
				Log.d("com.jalvilix.android", "JD: Notification count = "
						+ NotificationCount);
				if (NotificationCount > 0) {
					// Notifications exist, display them
					Log.d("com.jalvilix.android",
							"JD: Calling Notification Fragment. Notification count = "
									+ NotificationCount);
					fragment = new NotificationFragment();
				} else {
					// No notifications, display the empty data screen
					Log.d("com.jalvilix.android",
							"JD: Calling EmptyData Fragment. Notification count = "
									+ NotificationCount);
					fragment = new EmptyDataFragment();

				}
				break;
			default:
				fragment = null;
				break;
			}
			return fragment;
		}

		/**
		 * Must equal the length of tab_names.
		 */
		@Override
		public int getCount() {
			// Number of tabs to display
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Any position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
			return tab_names[position];
		}

		@Override
		public int getPageIconResId(int position) {
			int res;
			switch (position) {
			case MAPS_INDEX:
				res = R.drawable.ic_tab_maps;
				break;
			case CONTROLS_INDEX:
				res = R.drawable.ic_tab_controls;
				break;
			case SECURITY_INDEX:
				res = R.drawable.ic_tab_security;
				break;
			case NOTIFICATION_INDEX:
				res = R.drawable.ic_tab_alerts;
				break;
			default:
				// Any position outside the four tabs gets the warning icon.
				res = R.drawable.ic_action_warning;
				break;
			}
			return res;
		}
	}
}
