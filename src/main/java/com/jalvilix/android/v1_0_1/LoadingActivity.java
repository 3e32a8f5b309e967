/*
 * Signs the user in again at launch, using the username and password saved in preferences, while a
 * fading progress view is shown. onCreate calls StartLoad, which shows the progress view and runs
 * the task from LoginAsync. That task's background step sets the demo flag, requests the unit
 * list, checks the login and parses the units. Its completion step either stores the user globally
 * and opens MainActivity, or sends the user to LoginActivity. The User built in the background is
 * kept in the JalvilixUser field so that onPostExecute can publish it.
 */
package com.jalvilix.android.v1_0_1;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.UnitParserXML;
import com.jalvilix.android.models.User;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LoadingActivity extends Activity 
{
	/**
	 * These three are created again inside the background task on every run; onPostExecute reads
	 * JalvilixUser only after doInBackground has assigned it.
	 */
	public NetworkConnection JalvilixServer;
	public User JalvilixUser;
	public UnitParserXML UnitParser;
	private View mLoadingStatusView;
	private View mLoadingFormView;
	
	/**
	 * Application context, set in onCreate before StartLoad so that the task's field initialisers
	 * can read the saved credentials through it.
	 */
	Context m_Context;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	super.onCreate(savedInstanceState);
	final String TAG = "com.jalvilix.android";

		Log.d(TAG,"JD:LoadingActivity::OnCreate performing loadingActivity onCreate");
		m_Context = getApplicationContext();
		setContentView(R.layout.activity_loading);
		
		// Must be looked up before StartLoad, because showProgress animates this view straight
		// away.
		mLoadingStatusView = findViewById(R.id.loading_status);
		
		StartLoad();
		
		
	}
	
	public void StartLoad()
	{
		final String TAG = "com.jalvilix.android";
		Log.d(TAG,"JD:LoadingActivity::StartLoad:: Performing StartLoad");
		
		showProgress(true);
		Log.d(TAG,"JD:LoadingActivity::StartLoad:: Create login async task");
		Log.d(TAG,"JD:LoadingActivity::StartLoad:: now execute log in task");
		LoginAsync();
		Log.d(TAG,"JD:LoadingActivity::StartLoad:: AuthTask executed");
	}
	
	private void showProgress(boolean show) 
	{
		final String TAG = "com.jalvilix.android";
		Log.d(TAG,"JD:LoadingActivity::ShowProgress:: Performing ShowProgress");
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mLoadingStatusView.setVisibility(View.VISIBLE);
		// The view is made visible first so that a fade-in can be seen; the end listener then
		// leaves it visible after fading in, or sets it GONE after fading out.
		mLoadingStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() 
		{
			@Override
		    public void onAnimationEnd(Animator animation) 
		    {
				mLoadingStatusView.setVisibility(show ? View.VISIBLE: View.GONE);
		    }
		});
	}
	
    private void LoginAsync()
    {
		final String TAG = "com.jalvilix.android";
		Log.d(TAG,"JD:LoadingActivity::LoginAsync:: Performing LoginAsyncTask for autoload");
		// UserName and Password are read from preferences when this task object is created on the
		// UI thread, before doInBackground runs.
		AsyncTask<Void, Void, Boolean> LoginTask = new AsyncTask<Void, Void, Boolean>() 
    	{
        String serverResponse = "";
        public List<Unit> Units;
        String UserName = GenericSharedPreferences.getPrefUsername(m_Context);
        String Password = GenericSharedPreferences.getPrefPassword(m_Context);
    	
    	@Override
    	protected Boolean doInBackground(Void... params) 
    	{
    		boolean bSuccess = false;
    		
         	
          	// An exact match on "demouser" sets the demo flag that GcmIntentService reads to
          	// suppress notifications; any other name clears that flag.
          	if(UserName.equals("demouser"))
          	{
          		Log.d(TAG,"JD:LoadingActivity::LoginAsync:: This is a DEMO account, it will not include some features");
          		GenericSharedPreferences.setPrefIsDemo(getApplicationContext(), true);
          	}
          	else
          	{
          		Log.d(TAG,"JD:LoadingActivity::LoginAsync:: This is a not a DEMO account, it will include all features");
          		GenericSharedPreferences.setPrefIsDemo(getApplicationContext(), false);
          	}
         	
			JalvilixServer = new NetworkConnection();
        	UnitParser = new UnitParserXML();
        	JalvilixUser = new User(UserName, Password);
        	JalvilixUser.setPassword(Password);			
        	
			// Build the unit list query with the stored credentials
			Uri.Builder uriBuilder = new Uri.Builder();
			// The query carries the encrypted password from User, not the stored value, and the
			// log line below clears the query, so the credentials are left out of the log.
			uriBuilder.scheme("https")
			.authority("www.vehicle-tracking.example")
			.path("/track/remote_latest_status.php")
			.appendQueryParameter("command", "unit_list")
			.appendQueryParameter("login", "true")
			.appendQueryParameter("username", UserName)
			
			.appendQueryParameter("password", JalvilixUser.getEncryptedPassword());
			
			String URL = uriBuilder.build().toString();
			
			Log.d(TAG,"JD:LoadingActivity::LoginAsync::  URL Construct :: " + Uri.parse(URL).buildUpon().clearQuery().build());
			Log.d(TAG,"JD:LoadingActivity::LoginAsync::  background work" );
			try
			{
				Log.d(TAG,"JD:LoadingActivity::LoginAsync::  Init network connection and contact server");
				serverResponse = JalvilixServer.DownloadUrlAsString(URL);
				Log.d(TAG,"JD:LoadingActivity::LoginAsync::  Stream conversion success. Server Response is :: " + serverResponse);
				// The response is checked for units only if verifyLogIn accepts it; a download
				// IOException skips both steps and reports false.
				bSuccess = UnitParser.verifyLogIn(serverResponse);
			} 
			catch (IOException e1) 
			{
				Log.d(TAG,"JD:LoadingActivity::LoginAsync::  IO exception from DownloadUrlAsString " + e1.getMessage());
				bSuccess = false;
			}
			if(bSuccess)
			{
				try 
				{
					Log.d(TAG,"JD:LoadingActivity::LoginAsync::  Init Parser and process as inputstream");
					Units = UnitParser.parseUnits(serverResponse);

					JalvilixUser.setUnits(Units);
					
					// Restores the last chosen unit index from preferences, where LoginActivity
					// always starts at index 0.
					int UnitNdx = GenericSharedPreferences.getLastDefaultUnit(JalvilixApplication.getInstance().getApplicationContext());
					JalvilixUser.setDefaultUnitNdx(UnitNdx);						
					
				} catch (IOException e) 
				{
					Log.d(TAG,"JD:LoadingActivity::LoginAsync::  IO exception from ParseUnits " + e.getMessage());
					e.printStackTrace();
					bSuccess = false;
				} catch (XmlPullParserException e) {
					Log.d(TAG,"JD:LoadingActivity::LoginAsync:: : xml parser exception " + e.getMessage());
					e.printStackTrace();
					bSuccess = false;
				}
			}
			// False covers a refused login, a network failure and unparseable units alike, and
			// onPostExecute treats all of them the same way.
			return bSuccess;
    	}
    	

        protected void onProgressUpdate(Long... progress) 
        {
             Log.d(TAG,"JD:LoadingActivity::LoginAsync::  Downloaded bytes::"+progress[0]);
         }
        
    	@Override
    	protected void onPostExecute(final Boolean success) 
    	{
			Log.d(TAG,"JD:LoadingActivity::LoginAsync::  Login Async post is complete");
    	    showProgress(false);

    	    if (success) 
    	    {
    	    	// finish() only marks this screen to close, so the statements after it still run
    	    	// and MainActivity starts after this screen is gone.
    	    	GenericSharedPreferences.setPrefLoggedIn(getApplicationContext(),true);
    	        finish();
    	        Log.d(TAG,"JD:LoadingActivity::LoginAsync::  post success. Initiate main activity");
    	        Log.d(TAG,"JD:LoadingActivity::LoginAsync::  Saving JalvilixUserObject to Global App State");
				JalvilixApplication.getInstance().setJalvilixUser(JalvilixUser);
				LaunchMainActivity();
    	    } 
    	    else
    	    {
    	    	// Refused or unreachable: the user logs in again
    	    	finish();
    	    	// With IsDemo false, LoginActivity opens with empty fields and clears the demo
    	    	// flag.
    	    	startActivity(new Intent(LoadingActivity.this, LoginActivity.class).putExtra("IsDemo", false));
    	    }
    	 }

    	 @Override
    	 protected void onCancelled() 
    	 {
    	 }
       };

       // AsyncTask.execute must be called on the UI thread, which holds here because StartLoad is
       // reached from onCreate.
       LoginTask.execute(null, null, null);
      
    }
    
	private void LaunchMainActivity() 
	{

		final String TAG = "com.jalvilix.android";
      	// Reads back the user that onPostExecute stored just before; a null value only logs a
      	// warning, and MainActivity starts either way.
      	User GlobalUser = JalvilixApplication.getInstance().getJalvilixUser();
      	if(GlobalUser ==null)
      	{
      		Log.d(TAG,"JD:LoadingActivity:: LaunchMainAcitivty:: WARNING!! Loading activty is finished and launching main but GTROLUSER is still null" );
      	}
      	else
      		Log.d(TAG,"JD:LoadingActivity:: LaunchMainAcitivty:: JalvilixUser is not null, Loading activty is finished and launching mainActivity" );
		Intent intent = new Intent (LoadingActivity.this, MainActivity.class);
        startActivity(intent);
		
	}
}
