/*
 * Shows a username and password form and signs in with it, either when the user submits or at once
 * when started with IsDemo and demo credentials. attemptLogin validates the fields and allows only
 * one UserLoginTask at a time. The task requests the unit list with the encrypted password, checks
 * the login and parses the units into a User. On success, the user is stored globally, and the
 * username, password and logged-in flag are saved for LoadingActivity's later automatic sign-in
 * before MainActivity starts. On failure, the password field shows an error and the form comes
 * back.
 */
package com.jalvilix.android.v1_0_1;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.UnitParserXML;
import com.jalvilix.android.models.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A login screen that offers login via username/password.
 */

public class LoginActivity extends Activity {
	
	/**
	 * These are replaced on every UserLoginTask run; onPostExecute reads JalvilixUser after the
	 * background step has assigned it.
	 */
	public NetworkConnection JalvilixServer;
	public User JalvilixUser;
	public UnitParserXML UnitParser;
	
	/**
	 * Filled from the form by attemptLogin just before the task starts; the background step reads
	 * these fields, not the views, since it runs off the UI thread.
	 */
	private String mUserName; 
	private String mPassword;

	// UI references.
    
    private EditText mUserNameView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    
    public InputStream dummyStream = null;
    public String dummyString = "THis is the dummy";
    
    
    /**
     * Non-null while a login is running, which makes attemptLogin return early; onPostExecute or
     * onCancelled clear it so that another attempt can start.
     */
    private UserLoginTask mAuthTask = null;
    
    public static final String EXTRA_EMAIL = "someone@mail.example";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("com.jalvilix.android","JD: performing loginActivity onCreate");
        setContentView(R.layout.activity_login);
        
        //Parse out some of the bundle fields
		Bundle b = getIntent().getExtras();
        // A true IsDemo fills the form from DemoUsername and DemoPassword and sets the demo flag;
        // a false or absent value starts with empty fields and clears the flag.
        boolean bIsDemo = b.getBoolean("IsDemo");
		if(bIsDemo){
			mUserName = b.getString("DemoUsername");
			mPassword = b.getString("DemoPassword");
	        GenericSharedPreferences.setPrefIsDemo(getApplicationContext(),true);
		}
		else
		{
			mUserName = "";
			mPassword = "";
	        GenericSharedPreferences.setPrefIsDemo(getApplicationContext(),false);

		}
		
        mUserNameView = (EditText) findViewById(R.id.email);
        mUserNameView.setText(mUserName);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setText(mPassword);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits on the keyboard's login action, or on IME_NULL, which is what a hardware
                // Enter key reports.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Log.d("com.jalvilix.android","JD: comlink online. attempting to log in");
                attemptLogin();
                Log.d("com.jalvilix.android","JD: channel open");
            }
        });
        
        // The automatic demo login comes last because attemptLogin needs the views, listeners and
        // status message that are set up above.
        if(bIsDemo)
        {
        	Log.d("com.jalvilix.android","JD: Demo ComLink. Attempting to Log in Demo Mode");
        	attemptLogin();
        	Log.d("com.jalvilix.android","JD: DemoMode Channel Open");
        }
    }
    
	private void LaunchMainActivity() 
	{
		Intent intent = new Intent (LoginActivity.this, MainActivity.class);
        startActivity(intent);
		
	}

    
    public void attemptLogin() 
    {
        if (mAuthTask != null) 
        {
            return;
        }

        // Clears any errors left from the previous attempt before validating again.
        mUserNameView.setError(null);
        mPasswordView.setError(null);


        mUserName = mUserNameView.getText().toString();
        mPassword = mPasswordView.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }
        // Check that a username was entered.
        if (TextUtils.isEmpty(mUserName)) 
        {
            mUserNameView.setError(getString(R.string.error_field_required));
            focusView = mUserNameView;
            cancel = true;
        } 
        if (cancel) 
        {
            focusView.requestFocus();
        } 
        else 
        {
            // The status text is set before the fade starts, so the progress view appears with its
            // message already in place.
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);
            Log.d("com.jalvilix.android","JD: Create login async task");
            mAuthTask = new UserLoginTask();
            Log.d("com.jalvilix.android","JD: now execute log in task");
            // execute must run on the UI thread, and attemptLogin is only reached from a click, an
            // editor action or onCreate.
            mAuthTask.execute((Void) null);
            Log.d("com.jalvilix.android","JD: AuthTask executed");
            
        }
    }
    
 
    /**
     * Cross-fades the status view and the form: with show true the status goes to alpha 1 and the
     * form to 0, and with show false the reverse. Each view is made visible before it animates and
     * is set GONE at the end if it faded out.
     */
    private void showProgress(final boolean show) 
    {
        // Fade the progress spinner in and the login form out, or the reverse.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() 
            {
				@Override
                public void onAnimationEnd(Animator animation) 
                {
					mLoginStatusView.setVisibility(show ? View.VISIBLE: View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() 
            {
				@Override
                public void onAnimationEnd(Animator animation) 
                {
					mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        }
    
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> 
    {
        String serverResponse = "";
        public List<Unit> Units;
        
        @Override
        protected Boolean doInBackground(Void... params) 
        {

        	// Runs off the UI thread and uses mUserName and mPassword exactly as attemptLogin
        	// captured them.
        	JalvilixServer = new NetworkConnection();	        	
        	UnitParser = new UnitParserXML();

			JalvilixUser = new User(mUserName, mPassword);
			JalvilixUser.setPassword(mPassword);			
			
			Uri.Builder uriBuilder = new Uri.Builder();
			uriBuilder.scheme("https")
			.authority("www.vehicle-tracking.example")
			.path("/track/remote_latest_status.php")
			.appendQueryParameter("command", "unit_list")
			.appendQueryParameter("login", "true")
			.appendQueryParameter("username", mUserName)
			
			.appendQueryParameter("password", JalvilixUser.getEncryptedPassword());
			
			String URL = uriBuilder.build().toString();
			// Logs the URL with its query cleared, so the username and encrypted password do not
			// appear in the log.
			Log.d("com.jalvilix.android","JD: URL Construct :: " + Uri.parse(URL).buildUpon().clearQuery().build());
			
			Log.d("com.jalvilix.android","JD: background work" );
			boolean bSuccess = false;
			try
			{
				Log.d("com.jalvilix.android","JD: Init network connection and contact server");
				serverResponse = JalvilixServer.DownloadUrlAsString(URL);
				Log.d("com.jalvilix.android","JD: Stream conversion success. Server Response is :: " + serverResponse);
				// Units are parsed only after verifyLogIn accepts the response; a download
				// IOException leaves bSuccess false and skips parsing.
				bSuccess = UnitParser.verifyLogIn(serverResponse);
			} 
			catch (IOException e1) 
			{
				Log.d("com.jalvilix.android","JD: IO exception from DownloadUrlAsString " + e1.getMessage());
				bSuccess = false;
			}
			if(bSuccess)
			{
				try 
				{
					Log.d("com.jalvilix.android","JD: Init Parser and process as inputstream");
					Units = UnitParser.parseUnits(serverResponse);

					JalvilixUser.setUnits(Units);
					
					//Default to the first unit
					JalvilixUser.setDefaultUnitNdx(0);

					// Logs each unit's index, name, last idle-check position and speed limit for
					// debugging; the loop changes no state.
					for(Unit unit : JalvilixUser.Units)
					{
						Log.d("com.jalvilix.android","JD: Debug UnitIndex:" + (JalvilixUser.Units.indexOf(unit) + "|| My UnitName is :: " + unit.getM_UnitName()));
						Log.d("com.jalvilix.android","JD: Debug UnitIndex:" + (JalvilixUser.Units.indexOf(unit) + "|| Longitude:" + unit.getM_LastIdleCheckLongitude() + "|| Latitude:" + unit.getM_LastIdleCheckLatitude()+"|| SpeedLimit:" + unit.getM_SpeedLimit()));
					}
					
				} catch (IOException e) 
				{
					Log.d("com.jalvilix.android","JD: IO exception from ParseUnits " + e.getMessage());
					e.printStackTrace();
					bSuccess = false;
				} catch (XmlPullParserException e) {
					Log.d("com.jalvilix.android","JD: xml parser exception " + e.getMessage());
					e.printStackTrace();
					bSuccess = false;
				}
			}
			return bSuccess;

        }

        protected void onProgressUpdate(Long... progress) 
        {
             Log.d("com.jalvilix.android","JD: Downloaded bytes::"+progress[0]);
         }
        
        @Override
        protected void onPostExecute(final Boolean success) 
        {
        	Log.d("com.jalvilix.android","JD: Login Async post is complete");
            // Cleared first so that a new attempt is allowed whatever the result.
            mAuthTask = null;
            showProgress(false);

            if (success) 
            {
                // finish() only schedules closing; the saving and the launch below still run.
                finish();
                Log.d("com.jalvilix.android","JD: post success. Initiate main activity");
                Log.d("com.jalvilix.android","JD: Saving JalvilixUserObject to Global App State");
            	
        		JalvilixApplication.getInstance().setJalvilixUser(JalvilixUser);
        		
        		// Saving the username and password here is what lets LoadingActivity sign in later
        		// without showing this form.
        		GenericSharedPreferences.setPrefUsername(getApplicationContext(),JalvilixUser.getUsername());
        		GenericSharedPreferences.setPrefPassword(getApplicationContext(),JalvilixUser.getPassword());
        		GenericSharedPreferences.setPrefLoggedIn(getApplicationContext(),true);
        		LaunchMainActivity();
            } 
            else
            {
                // A network failure, a refused login and a parse error all end here, so each of
                // them shows the incorrect-password error.
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            }
         }

         @Override
         protected void onCancelled() 
         {
             // When the task is cancelled instead of completing, this clears the guard and fades
             // the form back in.
             mAuthTask = null;
             showProgress(false);
         }
    }
}
