/*
 * Lets the user send security commands to the user's default unit and shows the last command that
 * succeeded. The commands are arm, disarm, engine shutdown and engine restore, and a button opens
 * a dialog for the speed limit. onCreateView finds the views, attaches the handlers and sets the
 * starting control values, and onResume refreshes the last-command labels. Three maps keyed by
 * unit id cache the last command's label, time and location. They are loaded from shared
 * preferences the first time a unit is seen and written back whenever a command is reported as
 * sent. Each command reports back through a listener: on success it vibrates, records the command
 * and may show a toast, and on failure it shows a toast.
 */
package com.jalvilix.android.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.classes.Utils;
import com.jalvilix.android.dialogs.SpeedLimitDialog;
import com.jalvilix.android.models.Command;
import com.jalvilix.android.v1_0_1.R;

import java.util.Date;
import java.util.HashMap;

public class SecurityFragment extends Fragment {
    public static final String ARG_OBJECT = "object";


    /**
     * The three maps below share the unit id as key, and the no-argument updateLastCommand fills
     * all three together the first time it sees a unit. This one holds the display string of the
     * last command that succeeded.
     */
    public HashMap<String, String> lastSentCMD = new HashMap<>();
    /**
     * Epoch milliseconds of the last recorded command. A value of 0 means none was recorded, and
     * updateLastCommand then blanks the time and location labels.
     */
    public HashMap<String, Long> lastSentCMDTime = new HashMap<>();
    /**
     * Only ever filled from preferences here, and it is saved back unchanged each time a command
     * is recorded.
     */
    public HashMap<String, String> lastCMDLocation = new HashMap<>();

    /**
     * Null until onCreateView runs, which is why updateLastCommand checks the command and time
     * labels before writing to them.
     */
    private TextView lastComandLabel = null;
    private TextView lastComandTimeLabel = null;
    private TextView lastLocationLabel = null;

    private Switch m_ShutdownRestoreSwitch = null;
    private TextView m_ShutdownRestoreText = null;
    private TextView m_SpeedLimitText = null;
    /**
     * Declared as the framework DialogFragment rather than the support one, so it has to be shown
     * through the activity's framework fragment manager.
     */
    DialogFragment m_Speeddialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_security, container, false);

        // The views must be looked up before addButtonHandlers, because that method attaches the
        // switch listener through the m_ShutdownRestoreSwitch field.
        lastComandLabel = (TextView) rootView.findViewById(R.id.security_status);
        lastComandTimeLabel = (TextView) rootView.findViewById(R.id.lastCommandTime);
        lastLocationLabel = (TextView) rootView.findViewById(R.id.lastLocation);

        m_ShutdownRestoreSwitch = (Switch)rootView.findViewById(R.id.engine_shutdown_restore_switch);
        m_ShutdownRestoreText = (TextView)rootView.findViewById(R.id.engine_shutdown_restore_text);

        m_SpeedLimitText = (TextView)rootView.findViewById(R.id.speed_status);
        m_Speeddialog = new SpeedLimitDialog();

        // Handlers are attached before the default values are set, so the setChecked call in
        // InitDefaultControlValues passes through the switch listener.
        addButtonHandlers(rootView);

        //Initialized the default value for the control
        InitDefaultControlValues(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first time a unit is seen, this loads its saved command, time and location from
        // preferences; after that it only redraws the labels from the cached maps.
        updateLastCommand();
    }

    /**
     * Runs after the switch listener is attached, so setChecked(false) fires the listener, and
     * with it a Restore command, only when the inflated switch is checked. The engine text is set
     * to enabled locally, without asking the unit.
     */
    public void InitDefaultControlValues( View view )
    {
        //Start with the switch off and the engine shown as enabled.
        m_ShutdownRestoreSwitch.setChecked(false);
        m_ShutdownRestoreText.setText(R.string.text_engine_status_enabled);

        //Update the speed text from the current values of the default unit.
        updateSpeedText();
    }

    /**
     * Each handler looks up the default unit when it is clicked, so a command always goes to
     * whatever unit is the default at that moment.
     */
    public void addButtonHandlers(View view) {
        Button SpeedButton = (Button) view.findViewById(R.id.set_speed_button);
        SpeedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_Speeddialog.show( getActivity().getFragmentManager(), "SpeedLimitDialog");
            }
        });

        Button armButton = (Button) view.findViewById(R.id.arm_button);
        armButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success this vibrates and records Arm, which saves it to preferences and
                // refreshes the labels. Any other status only shows a toast.
                JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand()
                        .arm(new Command.CommandRequestRespondedListener(getActivity()) {
                            @Override
                            public void onCommandSent(Command.CommandStatus status) {
                                if (status == Command.CommandStatus.Success) {
                                    JalvilixApplication.getInstance().vibrate();
                                    updateLastCommand(Command.CommandType.Arm);
                                } else{
                                    showToastMessage("Couldn't send arm command");
                                }
                            }
                        });
            }
        });

        Button disarmButton = (Button) view.findViewById(R.id.disarm_button);
        disarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as arm, except that success records Disarm.
                JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand()
                        .disarm(new Command.CommandRequestRespondedListener(getActivity()) {
                            @Override
                            public void onCommandSent(Command.CommandStatus status) {
                                if (status == Command.CommandStatus.Success) {
                                    JalvilixApplication.getInstance().vibrate();
                                    updateLastCommand(Command.CommandType.Disarm);
                                } else{
                                    showToastMessage("Couldn't send disarm command");
                                }
                            }
                        });
            }
        });

        // Checked sends shutdown and unchecked sends restore. The listener runs on every real
        // state change, whether from the user or from setChecked, so a failed command puts the
        // switch back with the listener taken off.
        m_ShutdownRestoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean bIsEnabled ) {
                // The listener keeps a reference to itself so it can reattach itself after the
                // switch is silently put back.
                final CompoundButton.OnCheckedChangeListener listener = this;
                // true means the switch was just turned on, which asks for an engine shutdown;
                // false asks for a restore.
                if( bIsEnabled )
                {
                    //Send the Shutdown command to the GPS. On success, record the command and update the UI;
                    // on failure, put the switch back.
                    JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand()
                            .EngineShutdown(new Command.CommandRequestRespondedListener(getActivity()) {
                                @Override
                                public void onCommandSent(Command.CommandStatus status) {
                                    if (status == Command.CommandStatus.Success) {
                                        JalvilixApplication.getInstance().vibrate();
                                        updateLastCommand(Command.CommandType.Shutdown);

                                        // The engine text changes only after the unit reports
                                        // success, so a failed command leaves the old text in
                                        // place.
                                        m_ShutdownRestoreText.setText(R.string.text_engine_status_disabled);

                                        showToastMessage("Engine has been disabled");
                                    } else{
                                        showToastMessage("Couldn't send Shutdown command");
                                        buttonView.setOnCheckedChangeListener(null);
                                        m_ShutdownRestoreSwitch.setChecked(false);
                                        // Reattaching the same listener object keeps later user
                                        // toggles sending commands.
                                        buttonView.setOnCheckedChangeListener(listener);
                                    }
                                }
                            });
                } else{
                    //Send the Restore command to the GPS. On success, record the command and update the UI;
                    // on failure, put the switch back.
                    JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand()
                            .EngineRestore(new Command.CommandRequestRespondedListener(getActivity()) {
                                @Override
                                public void onCommandSent(Command.CommandStatus status) {
                                    if (status == Command.CommandStatus.Success) {
                                        JalvilixApplication.getInstance().vibrate();
                                        m_ShutdownRestoreText.setText(R.string.text_engine_status_enabled);

                                        updateLastCommand(Command.CommandType.Restore);

                                        showToastMessage("Engine has been restored");
                                    } else{
                                        showToastMessage("Couldn't send Restore command");
                                        buttonView.setOnCheckedChangeListener(null);
                                        // Putting the switch back to checked here sends no
                                        // Shutdown, because the listener is detached during the
                                        // change.
                                        m_ShutdownRestoreSwitch.setChecked(true);
                                        buttonView.setOnCheckedChangeListener(listener);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds the speed text from the default unit's flags. When the alert flag is 1, the text
     * shows the limit and its unit; for example, limit "80" with metric 1 gives "Speed limit set
     * to 80 kph". Any other flag value shows the disabled string.
     */
    public void updateSpeedText()
    {
        Log.d("com.jalvilix.android", "JD: SecurityFragment:UpdateSpeedtext:: *Attempt: Updating speed text from default unit values");

        if(JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_SpeedLimitAlertEnabled() == 1)
        {
            Log.d("com.jalvilix.android", "JD: SecurityFragment:UpdateSpeedtext:: Speed Limit alert is enabled");
            //Update the text for the speed limit so that if either metric, or US units have changed, you know.
            int IsMetric =  JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_SpeedLimitIsMetric();
            String speedLimit = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_SpeedLimit();

            // Only a metric value of 1 gives kph; every other value gives mph.
            m_SpeedLimitText.setText( "Speed limit set to " + speedLimit + " " + (IsMetric == 1 ? "kph" : "mph"));

        } else
        {
            Log.d("com.jalvilix.android", "JD: SecurityFragment:UpdateSpeedtext:: Speed Limit alert is disabled");
            if( m_SpeedLimitText != null )
            {
                Log.d("com.jalvilix.android", "JD: SecurityFragment:UpdateSpeedtext:: Before text");
                m_SpeedLimitText.setText(R.string.text_speed_limit_disabled);
                Log.d("com.jalvilix.android", "JD: SecurityFragment:UpdateSpeedtext:: After text");
            } else
            {
                Log.d("com.jalvilix.android", "JD: SecurityFragment:UpdateSpeedtext:: ERROR!! Speed Limit Text is null");
            }

        }

        Log.d("com.jalvilix.android", "JD: SecurityFragment:UpdateSpeedtext:: Speed Status has been set");
    }

    /**
     * Loads a unit's values lazily, using these defaults: the armed string for the command, 0 for
     * the time and an empty location. It then redraws the labels from the maps.
     */
    public void updateLastCommand() {
        String unit_id = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_Unit_Id();

        // Only lastSentCMD is checked, because the three maps are filled together in this block.
        if (!lastSentCMD.containsKey(unit_id)) {
            lastSentCMD.put(unit_id, GenericSharedPreferences.getLastSentSecurityCommand(
                    getActivity(),
                    unit_id,
                    getResources().getString(R.string.text_security_status_armed)));

            lastSentCMDTime.put(unit_id, GenericSharedPreferences.getLastSentSecurityCommandTimestamp(
                    getActivity(),
                    unit_id,
                    0L));

            lastCMDLocation.put(unit_id, GenericSharedPreferences.getLastSentSecurityCommandLocation(
                    getActivity(),
                    unit_id,
                    ""));
        }

        if (lastComandLabel != null)
            lastComandLabel.setText(lastSentCMD.get(unit_id));

        if (lastComandTimeLabel != null) {
            // The Long is unboxed for this comparison. A stored time of 0, such as the default for
            // a unit with no saved command, clears both the time and location labels.
            if (lastSentCMDTime.get(unit_id) != 0) {
                // The time is shown relative to now, formatted by Utils.
                lastComandTimeLabel.setText(Utils.getRelativeTime(lastSentCMDTime.get(unit_id)));
                lastLocationLabel.setText(lastCMDLocation.get(unit_id));
            }
            else {
                lastComandTimeLabel.setText("");
                lastLocationLabel.setText("");
            }
        }
    }

    /**
     * Stamps the current time, maps the command type to its label, saves all three values for the
     * unit and then redraws through the no-argument overload.
     */
    public void updateLastCommand(Command.CommandType sentCMD) {
        String unit_id = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_Unit_Id();

        // Epoch milliseconds, the same form that the no-argument overload reads back and passes to
        // Utils.getRelativeTime.
        lastSentCMDTime.put(unit_id, (new Date()).getTime());

        // Shutdown and Restore map to the engine status strings, so the same status label shows
        // either security or engine state. Any other type falls back to the disarmed string.
        switch(sentCMD)
        {
            case Arm:
                lastSentCMD.put(unit_id, getResources().getString(R.string.text_security_status_armed));
                break;
            case Disarm:
                lastSentCMD.put(unit_id, getResources().getString(R.string.text_security_status_disarmed));
                break;
            case Shutdown:
                lastSentCMD.put(unit_id, getResources().getString(R.string.text_engine_status_disabled));
                break;
            case Restore:
                lastSentCMD.put(unit_id, getResources().getString(R.string.text_engine_status_enabled));
                break;
            default:
                lastSentCMD.put(unit_id, getResources().getString(R.string.text_security_status_disarmed));
                break;
        }

        // Saving per unit lets a new fragment instance, which starts with empty maps, show the
        // same last command.
        GenericSharedPreferences.setLastSentSecurityCommand(
                getActivity(),
                unit_id,
                lastSentCMD.get(unit_id));
        GenericSharedPreferences.setLastSentSecurityCommandTimestamp(
                getActivity(),
                unit_id,
                lastSentCMDTime.get(unit_id));
        GenericSharedPreferences.setLastSentSecurityCommandLocation(
                getActivity(),
                unit_id,
                lastCMDLocation.get(unit_id));

        // By now the unit's key is present, so this call skips the preference load and only
        // redraws the labels.
        updateLastCommand();
    }

    /**
     * Shows a short toast, using the current activity as the context.
     */
    public void showToastMessage(String message) {
        Context context = getActivity();
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

        toast.show();
    }
}
