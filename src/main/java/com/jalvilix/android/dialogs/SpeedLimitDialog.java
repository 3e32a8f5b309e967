/*
 * Shows a dialog where the user sets over-speed alerting for the user's default unit: on or off, a
 * speed limit with a kph or mph unit, and a delay in seconds. When the view is built, the button
 * and widget handlers are attached first, and then the widgets are filled from the unit's stored
 * values. Pressing set sends all the values as one query string from a background task. Only when
 * that request completes without an IOException are the values written back to the unit, the host
 * activity notified through SpeedParamsChangedListener, and the dialog closed. The fields
 * m_SpeedLimit, m_SpeedDelay and m_IsMetric carry the chosen values from the handlers to the save
 * step.
 */
package com.jalvilix.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.v1_0_1.NetworkConnection;
import com.jalvilix.android.v1_0_1.R;

import java.io.IOException;

public class SpeedLimitDialog extends DialogFragment {
// Members
    Switch                      m_OverSpeedMonitoring;
    /**
     * Each widget field is assigned in onCreateView and read later by SetSpeedLimit and
     * SaveValuesAndCloseDialog.
     */
    SeekBar                     m_OverSpeedSeekBar;
    TextView                    m_OverSpeedTime;
    NumberPicker                m_npValue;
    NumberPicker                m_npSuffix;
    /**
     * Speed limit as the text that is sent and saved: first the unit's stored string or "100",
     * then replaced by the picker's displayed value whenever the user turns it.
     */
    public String               m_SpeedLimit;
    /**
     * Set only inside SetSpeedLimit, so SaveValuesAndCloseDialog must run after it has run.
     */
    public String               m_SpeedDelay;
    /**
     * Holds 1 for kph and 0 otherwise after a send; on load it holds whatever the unit stores,
     * where only 1 counts as kph.
     */
    public int                  m_IsMetric;
    /**
     * KPH and MPH match the suffix picker's values 1 and 2, whose displayed texts are "kph" and
     * "mph".
     */
    public final int            KPH                 = 1;
    public final int            MPH                 = 2;
    /**
     * Number of speed entries in the picker, giving 5, 10, … up to 79 × 5 = 395.
     */
    public final int            SPEED_MAX_INDEX     = 79;


    /**
     * Host activity, captured in onAttach and told after a successful save.
     */
    SpeedParamsChangedListener m_SpeedParamsChangedListener;

    public interface SpeedParamsChangedListener{
        public void onSpeedParamsChanged(DialogFragment dialog);
    }
    /**
     * Fails fast with a ClassCastException when the host does not implement
     * SpeedParamsChangedListener, so the later callback can never hit a wrong type.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the SpeedParamsChangedListener so we can send events to the host
            m_SpeedParamsChangedListener = (SpeedParamsChangedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement SpeedParamsChangedListener");
        }
    }



    /**
     * Inflates the layout and sizes it to at least 90% of the visible window frame. Handlers are
     * attached before the initial values are set, so setting the switch and seek bar also runs
     * their listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the display rectangle
        Rect displayRectangle = new Rect();
        // The visible display frame excludes system bars, so the 90% is measured against the
        // usable area only.
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View view = inflater.inflate(R.layout.dialog_speed_control, container,false);
        //   Stretch the dialog
        view.setMinimumWidth((int) ((displayRectangle.width() * 0.90f)));
        view.setMinimumHeight((int)((displayRectangle.height() * 0.90f)));


        // Assign the member widget
        m_OverSpeedMonitoring = (Switch)view.findViewById(R.id.overspeedMonitoring);
        m_OverSpeedSeekBar = (SeekBar)view.findViewById(R.id.overspeedSeekBar);
        m_OverSpeedTime = (TextView)view.findViewById(R.id.overspeedTime);
        m_npValue = (NumberPicker)view.findViewById(R.id.SpeedValue);
        m_npSuffix = (NumberPicker)view.findViewById(R.id.SpeedSuffix);
        addButtonHandlers(view);
        setInitialStateOfControls(view);
        return view;
    }


    /**
     * Fills the pickers, switch and seek bar from the default unit. Missing or unparseable values
     * fall back to 100 for the speed and 15 seconds for the delay.
     */
    public void setInitialStateOfControls(View view){
// Setup the initial state of all the controls

        //   Setup the speed number picker
        //   Each interval is 5 kph or 5 mph
        String[] NPValue = new String[SPEED_MAX_INDEX];
        String speedValueToStringConversion;
        int NDX;
        int valueToAssign;
        // Index NDX shows (NDX + 1) × 5, so entry 0 is "5" and entry 78 is "395".
        for(NDX = 0; NDX < NPValue.length; NDX++){
            valueToAssign = (NDX + 1) * 5;
            speedValueToStringConversion = Integer.toString(valueToAssign);
            NPValue[NDX] = speedValueToStringConversion;
        }
        NumberPicker npValue = (NumberPicker)view.findViewById(R.id.SpeedValue);
        // The picker's value starts at 1, so picker value v shows NPValue[v - 1], which is v × 5.
        npValue.setMinValue(1);
        npValue.setMaxValue(SPEED_MAX_INDEX);
        npValue.setWrapSelectorWheel(false);
        npValue.setDisplayedValues(NPValue);

        // Get the current speedlimit value from the default unit
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: Getting the current speed limit value from the unit");
        m_SpeedLimit = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_SpeedLimit();
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: Performing null check on speed limit");
        // A null is turned into an empty string so that the isEmpty check below can apply the
        // default.
        if(m_SpeedLimit == null){
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: WARNING: Speed limit memeber val in SpeedDialog is null ");
            m_SpeedLimit = "";
        }

        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: Performing value check on speed limit");
        if(m_SpeedLimit.isEmpty()){
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: No previous speedlimit found. Setting a default of 70MPH");
            m_SpeedLimit = "100";
        }
        else{
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: Found previous Speedlimit. Value = " + m_SpeedLimit);
        }
        // Setup an initial value on the speed picker
        int CurrentSpeed;
        try{
            CurrentSpeed = Integer.parseInt(m_SpeedLimit);
        }
        catch(NumberFormatException e){
            CurrentSpeed = 100; // Set the current speed to a default
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: WARNING:: The current speed value was never parsed!!");
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: ParseInt parser exception " + e.getMessage());
            e.printStackTrace();
        }
        // Reverses the display mapping: a speed of 100 gives 100 / 5 = 20, and picker value 20
        // shows NPValue[19], which is "100".
        int CurrentNdx = CurrentSpeed / 5;
        npValue.setValue(CurrentNdx);

         //   Setup the speed suffix picker
        String[] NPSuffix = new String[2];
        NPSuffix[0] = "kph";
        NPSuffix[1] = "mph";
        NumberPicker npSuffix = (NumberPicker) view.findViewById(R.id.SpeedSuffix);
        // Values 1 and 2 line up with KPH and MPH, which SetSpeedLimit compares against.
        npSuffix.setMinValue(1);
        npSuffix.setMaxValue(2);
        npSuffix.setWrapSelectorWheel(false);
        npSuffix.setDisplayedValues(NPSuffix);
        m_IsMetric = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_SpeedLimitIsMetric();
        int MetrixNdx;
        // Only a stored 1 selects kph; every other stored value shows mph.
        if(m_IsMetric == 1){
            MetrixNdx = 1;
        }
        else{
            MetrixNdx = 2;
        }
        npSuffix.setValue(MetrixNdx);

        //   Get the state of Speed Alert from the unit object and set the switch state accordingly
        Switch overspeedMonitoring = (Switch) view.findViewById(R.id.overspeedMonitoring);
        boolean SpeedAlertEnabled;
        if(JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_SpeedLimitAlertEnabled() == 1){
            SpeedAlertEnabled = true;
        }
        else{
            SpeedAlertEnabled = false;
        }
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: SpeedAlertEnabled is = " + SpeedAlertEnabled);
        //   Get the state of the speed delay and set the delay seek bar accordingly
        SeekBar overspeedSeekBar = (SeekBar) view.findViewById(R.id.overspeedSeekBar);
        //   Set the maximum value for the seek bar
        overspeedSeekBar.setMax(120);
        String SpeedLimitDelay;
        int Delay;
        SpeedLimitDelay = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_SpeedLimitDelay();
        if(SpeedLimitDelay == null){
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: WARNING: Speed delay is null ");
            SpeedLimitDelay = "";
        }
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: initial speed delay val = " + SpeedLimitDelay);
        if(SpeedLimitDelay.isEmpty()){
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: No previous speeddelay found. Setting a default of 15secs");
            SpeedLimitDelay = "15";
        }
        else{
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: Found previous SpeedDelay. Value = " + SpeedLimitDelay);
        }
        try{
            Delay = Integer.parseInt(SpeedLimitDelay);
        }
        catch(NumberFormatException e){
            Delay = 15;
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: WARNING:: speed delay was never parsed!!");
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: ParseInt parser exception " + e.getMessage());
            e.printStackTrace();
        }
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: speed delay to int = " + Delay);
        // Setting the progress also runs the change listener, which writes the number; the line
        // after it then rewrites the label from the string.
        overspeedSeekBar.setProgress(Delay);
        //  Initialize the time indicator
        TextView overspeedTime = (TextView) view.findViewById(R.id.overspeedTime);
        overspeedTime.setText(SpeedLimitDelay + " s");
        overspeedMonitoring.setChecked(SpeedAlertEnabled);
        // With alerting off, the value widgets are disabled so they match the switch state, which
        // the switch listener keeps in step from here on.
        if(SpeedAlertEnabled == false){
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: SpeedAlert Button is now = " + overspeedMonitoring.isChecked());
            //   If the switch is not checked then we disable all the other widgets
            overspeedSeekBar.setEnabled(false);
            npSuffix.setEnabled(false);
            npValue.setEnabled(false);
        }
        else{
            Log.d("com.jalvilix.android", "JD:SpeedLimitDialog: Init controls:: SpeedAlert Button is enabled. Button is  = " + overspeedMonitoring.isChecked());
        }
    }


    /**
     * Wires the set and cancel buttons, the switch, the seek bar and the speed picker; every
     * listener finds its widgets again through the captured root view.
     */
    public void addButtonHandlers(final View view){
    //   Get the set button
        Button setButton = (Button)view.findViewById(R.id.speed_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears right away, before the request has started on the background
                // thread.
                showToastMessage("Sending Speed Limit command");
                SetSpeedLimitInBackground();
            }
        });

    //   Get the cancel button
        Button cancelButton = (Button)view.findViewById(R.id.speed_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog without sending anything or changing the unit.
                getDialog().cancel();
            }
        });

    //   Get the switch
        Switch overspeedMonitoring = (Switch) view.findViewById(R.id.overspeedMonitoring);
        overspeedMonitoring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SeekBar sb = (SeekBar)view.findViewById(R.id.overspeedSeekBar);
                NumberPicker npSuffix = (NumberPicker)view.findViewById(R.id.SpeedSuffix);
                NumberPicker npValue = (NumberPicker)view.findViewById(R.id.SpeedValue);
                // The switch enables or disables the seek bar and both pickers together, so the
                // settings can be edited only while alerting is on.
                if(isChecked){
                    sb.setEnabled(true);
                    npSuffix.setEnabled(true);
                    npValue.setEnabled(true);
                }
                else {
                    sb.setEnabled(false);
                    npSuffix.setEnabled(false);
                    npValue.setEnabled(false);
                }
            }
        });

    // Get the seek bar
        SeekBar overspeedSeekBar = (SeekBar) view.findViewById(R.id.overspeedSeekBar);
        overspeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView overspeedTime = (TextView) view.findViewById(R.id.overspeedTime);
                // Keeps the seconds label in step with the bar during dragging and when the
                // progress is set from code.
                overspeedTime.setText(Integer.toString(progress)+ " s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    //   Get the speed limit number picker
        NumberPicker npValue = (NumberPicker)view.findViewById(R.id.SpeedValue);
        npValue.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Displayed values are indexed from 0 while picker values start at 1, hence the -
                // 1. For example, newVal 14 reads values[13], which is "70".
                String[] values = picker.getDisplayedValues();
                Log.d("com.jalvilix.android", "JD:SpeedLimitChangeListener:: New SpeedLimit = " + values[newVal-1] + " Old SpeedLimit = " + values[oldVal-1]);
                m_SpeedLimit = values[newVal -1];
            }
        });

    }

    /**
     * Drops the title bar so the inflated layout fills the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
    //     Get the default dialog object
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    /**
     * Runs on the AsyncTask's worker thread. It reads the widgets and the user's credentials,
     * builds the request URL, and fetches it with a blocking call. It returns false only on an
     * IOException; the text of the server's reply does not affect the result.
     */
    private boolean SetSpeedLimit() {
        NetworkConnection   conn = new NetworkConnection();
        String URL;
        String Username;
        String Password;
        String SpeedLimitEnabled;
        String SpeedLimit;
        String SpeedDelay;
        String IsMetric;
        String UnitID;
        String DevicePushRegID;

        boolean bSuccess = true;
    //  Get the necessary values for the query string: login info, switch state, value, delay, unit id, push registration id
        Username = JalvilixApplication.getInstance().getJalvilixUser().getUsername();
        Password = JalvilixApplication.getInstance().getJalvilixUser().getPassword();
        if(m_OverSpeedMonitoring.isChecked()){
            SpeedLimitEnabled = "true";
        }
        else{
            SpeedLimitEnabled = "false";
        }
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog::SetSpeedLimit:: SpeedLimitEnabled = " + SpeedLimitEnabled);
        // Uses m_SpeedLimit rather than reading the picker, so it sends the stored or default
        // string unless the user has turned the picker.
        SpeedLimit = m_SpeedLimit;
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog::SetSpeedLimit:: SpeedLimit = " + SpeedLimit);
        SpeedDelay = Integer.toString(m_OverSpeedSeekBar.getProgress());
        // Stored here so that SaveValuesAndCloseDialog can save the same delay that was sent.
        m_SpeedDelay = SpeedDelay;
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog::SetSpeedLimit:: SpeedDelay = " + SpeedDelay);
        if(m_npSuffix.getValue() == KPH){
            IsMetric = "true";
        }
        else{
            IsMetric = "false";
        }
        Log.d("com.jalvilix.android", "JD:SpeedLimitDialog::SetSpeedLimit:: IsMetric = " + IsMetric);
        // Records 1 for kph and 0 for mph so that the value saved to the unit matches the "true"
        // or "false" just chosen for the request.
        m_IsMetric = (m_npSuffix.getValue() == KPH) ? 1 : 0;
        UnitID = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_Unit_Id();
        // The application's context: the dialog may be closed by the time this runs
        DevicePushRegID = GenericSharedPreferences.getPrefPushNotificationRegID(JalvilixApplication.getInstance());
        // An empty registration id is still sent as an empty devicephone parameter; it only
        // changes what is logged.
        if(DevicePushRegID.isEmpty()){
            Log.d("com.jalvilix.android", "JD: SpeedDialog::SetSpeedLimit:: Push Registration ID not found from prefs");
        }
        else{
            Log.d("com.jalvilix.android", "JD: SpeedDialog::SetSpeedLimit:: Push Registration ID found. ID is: " + DevicePushRegID);
        }

        // Setup the url for the post
        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder encodes every query value, so characters in the username or password cannot
        // break the query string.
        URL = builder.scheme("https")
                .authority("www.vehicle-tracker.example")
                .path("/track/ajax/saveSettings.php")
                .appendQueryParameter("login", "true")
                .appendQueryParameter("username", Username)
                .appendQueryParameter("password", Password)
                .appendQueryParameter("speedLimitAlertEnabled", SpeedLimitEnabled)
                .appendQueryParameter("speedLimit", SpeedLimit)
                .appendQueryParameter("speedLimitDelay", SpeedDelay)
                .appendQueryParameter("speedLimitIsMetric", IsMetric)
                .appendQueryParameter("vid", UnitID)
                .appendQueryParameter("devicephone", DevicePushRegID)
                .build().toString();
        // Only the path is logged so the credentials in the query stay out of the log
        Log.d("com.jalvilix.android", "JD: URL Construct :: " + Uri.parse(URL).getPath());

        String response;
        try {
            // Call to get the server response to our post
            response = conn.DownloadUrlAsString(URL);
            Log.d("com.jalvilix.android", "JD: SpeedDialog::SetSpeedLimit::  Stream conversion success. Server Response is :: " + response );
            // Any reply without an exception counts as success, whatever the body says.
            bSuccess = true;
        } catch (IOException e) {
            Log.d("com.jalvilix.android", "JD:SpeedDialog::SetSpeedLimit:: IO exception from DownloadUrlAsString " + e.getMessage() );
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Moves the blocking network call off the main thread. onPostExecute runs back on the main
     * thread, where saving and closing the dialog may touch the UI.
     */
    private void SetSpeedLimitInBackground(){
        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... params) {
            // Send the speed limit settings to the server
                boolean bSuccess = SetSpeedLimit();
                if(bSuccess){
                    Log.d("com.jalvilix.android", "JD: doInBackground: SetSpeedLimit command success");
                }
                else {
                    Log.d("com.jalvilix.android", "JD: SetSpeedLimitInBackground FAILED. DefaultUnit SpeedLimit not set");
                }
                return bSuccess;
            }

            @Override
            protected void onPostExecute(Boolean bSuccess) {
                // On failure nothing more happens: the unit keeps its old values, the dialog stays
                // open and no error toast is shown.
                if(bSuccess){

                    Log.d("com.jalvilix.android", "JD: OnPostExecute::SetSpeedLimitInBackground Success. Setting DefaultUnit SpeedLimit to new values");
                    SaveValuesAndCloseDialog();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Uses getActivity(), so a call made while the fragment is not attached passes a null context
     * to Toast.
     */
    public void showToastMessage(String msg){
    //   Sends a toast message for the user
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Writes the sent values into the default unit, then notifies the host activity. It closes the
     * dialog only if one still exists.
     */
    private void SaveValuesAndCloseDialog(){
        Log.d("com.jalvilix.android", "JD: SaveValuesAndCloseDialog:: Saving the values to the current unit");
        JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().setM_SpeedLimit(m_SpeedLimit);
        JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().setM_SpeedLimitDelay(m_SpeedDelay);
        JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().setM_SpeedLimitIsMetric(m_IsMetric);
        // Alert enabled is saved as 1 or 0, the same encoding setInitialStateOfControls reads when
        // the dialog is shown again.
        JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().setM_SpeedLimitAlertEnabled(m_OverSpeedMonitoring.isChecked() ? 1 : 0);
        Log.d("com.jalvilix.android", "JD: SaveValuesAndCloseDialog:: Updating the values on calling activity in turn updating the security params change interface");
        // The host is notified before the dialog check, so it learns of saved values even if the
        // dialog is already gone.
        m_SpeedParamsChangedListener.onSpeedParamsChanged(this);
        // The dialog may have been closed, or its activity recreated, before the reply came
        if (getDialog() == null) {
            return;
        }
        showToastMessage("Speed Limit has been set");
        Log.d("com.jalvilix.android", "JD: SaveValuesAndCloseDialog:: Closing speed dialog");
        getDialog().cancel();
    }
}
