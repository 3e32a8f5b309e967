/*
 * Shows the control panel for the application's current default unit. Button clicks send engine,
 * door and window commands through the unit's sendCommand() object. Each successful send records
 * the command label and time for that unit id, writes both to shared preferences and redraws the
 * last-command labels. Those labels are filled lazily from preferences into two maps keyed by unit
 * id. The engine and parked indicators are redrawn from the unit's state in onCreateView and
 * onResume, and onCreateView must run first because the handlers and setters look up widgets in
 * mView.
 */
package com.jalvilix.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.classes.Utils;
import com.jalvilix.android.models.Command;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.User;
import com.jalvilix.android.v1_0_1.R;

import java.util.Date;
import java.util.HashMap;

/**
 * this is the fragment view for the "control" panel
 * here commands for the on-board controllers of the default unit are sent
 *
 */


public class ControlFragment extends Fragment {

    public static final String ARG_OBJECT = "object";

    // User Object to control
    public User mJalvilixUser;
    //persistence
    public boolean engineIsOn = false;
    /**
     * Cached indicator states. The setters redraw only when a new value differs from these. Both
     * start false with each new view, so a first call with false keeps whatever the layout shows.
     */
    public boolean unitIsParked = false;
    
    //command constants
    public final int CMD_NONE = 0, CMD_START_ENGINE = 1, CMD_STOP_ENGINE = 2, CMD_LOCK=3, CMD_UNLOCK = 4, CMD_WINDOWS_UP = 5, CMD_WINDOWS_DOWN = 6;
    /**
     * Last command label for each unit id. It is filled from preferences on the first lookup, with
     * the "none" default passed to that lookup, and overwritten on each successful send.
     */
    public HashMap<String, String> lastSentCMD = new HashMap<String, String>();
    /**
     * Send time for each unit id in epoch milliseconds, as returned by Date.getTime(). It falls
     * back to 0 when preferences hold no entry.
     */
    public HashMap<String, Long> lastSentCMDTime = new HashMap<String, Long>();
    //access to widgets
	private TextView lastComandLabel = null;
	/**
	 * These label fields stay null until onCreateView looks them up, which is why
	 * updateLastCommand null-checks them.
	 */
	private TextView lastComandTimeLabel = null;
	private TextView lastLocationLabel = null;
	private TextView engineStateLabel = null;
	private TextView engineStateImage = null;
	
	
	//View of control Panel	
	private View mView;
	
    /**
     * Callback to the host activity; onAttach makes attaching fail unless the activity implements
     * it.
     */
    public interface onUserUpdatedListener {	
        public void onUserUpdated(User u);
   }
    
    /**
     * Set in onAttach. updateUser calls it with no null check, so updateUser needs the fragment to
     * be attached first.
     */
    onUserUpdatedListener mCallBack;

	/**
	 * get Last Sent command from Persistence. This does not update the Persistence with new commands
	 */
	public void updateLastCommand()
	{
		// The key comes from the application's current default unit, not from mJalvilixUser, so
		// switching the default unit shows that unit's history.
		String unit_id = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_Unit_Id();
		// Preferences are read only the first time a unit id is seen. Later calls reuse the map
		// entries, which updateLastCommand(CommandType) keeps current.
		if(!lastSentCMD.containsKey(unit_id))
		{
			//retrieve data from persistence
			lastSentCMD.put(unit_id, GenericSharedPreferences.getLastSentCommand(getActivity(),unit_id, "none"));
			lastSentCMDTime.put(unit_id, GenericSharedPreferences.getLastSentCommandTimestamp(getActivity(),unit_id,0L));
		}
		// Skipped until onCreateView has looked up the labels.
		if(lastComandLabel != null)
			lastComandLabel.setText(lastSentCMD.get(unit_id));
		// For the "none" default, whose default timestamp is 0, the time label is cleared instead
		// of showing a relative time.
		if(lastComandTimeLabel != null)
			if(!lastSentCMD.get(unit_id).equals("none"))
				lastComandTimeLabel.setText(Utils.getRelativeTime(lastSentCMDTime.get(unit_id)));
			else
				lastComandTimeLabel.setText("");
	}

	/**
	 * set the last command executed and save to persistence
	 */
	public void updateLastCommand(Command.CommandType sentCMD)
	{
		//get Unit
		String unit_id = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_Unit_Id();
		//set timestamp
		lastSentCMDTime.put(unit_id, new Date().getTime());
		//set cmd name
		switch (sentCMD) {
			// Each known type stores its button's label text, so the saved value is display text
			// from resources rather than the enum name. Any other type stores the lastControlNone
			// string.
			case StartEngine:
				lastSentCMD.put(unit_id, getResources().getString(R.string.startButtonLabel));
				break;
			case StopEngine:
				lastSentCMD.put(unit_id, getResources().getString(R.string.stopButtonLabel));
				break;
			case DoorLock:
				lastSentCMD.put(unit_id, getResources().getString(R.string.lockDoorsButtonLabel));
				break;
			case DoorUnlock:
				lastSentCMD.put(unit_id, getResources().getString(R.string.UnlockDoorsButtonLabel));
				break;
			case WindowsUp:
				lastSentCMD.put(unit_id, getResources().getString(R.string.WindowsUpButtonLabel));
				break;
			case WindowsDown:
				lastSentCMD.put(unit_id, getResources().getString(R.string.WindowsDownButtonLabel));
				break;
			default:
				lastSentCMD.put(unit_id, getResources().getString(R.string.lastControlNone));
				break;
		}
		//save to persistence
		GenericSharedPreferences.setLastSentCommand(getActivity(),unit_id,lastSentCMD.get(unit_id));
		// Both values are saved under the unit id before the redraw below.
		GenericSharedPreferences.setLastSentCommandTimestamp(getActivity(),unit_id,lastSentCMDTime.get(unit_id));
		// The unit id is now present in the map, so the no-argument overload skips preferences and
		// shows the values just set.
		updateLastCommand();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_control, container, false);
        // The new layout shows engine off and moving, whatever the last view showed
        engineIsOn = false;
        unitIsParked = false;

        // Must run after the inflate above because it looks up the buttons and the action image in
        // mView.
        addButtonHandlers();
        
        //initialize text views
		lastComandLabel = (TextView)mView.findViewById(R.id.lastCommand);
		lastComandTimeLabel = (TextView)mView.findViewById(R.id.lastCommandTime);
		lastLocationLabel = (TextView)mView.findViewById(R.id.lastLocation);
		engineStateLabel = (TextView) mView.findViewById(R.id.controlsEngineStateLabel);
				
        // Needs the label lookups above. engineStateLabel in particular is written with no null
        // check whenever the engine state changes.
        updateLastCommand();
        updateVehicleState();
		
        return mView;
    }

	@Override
	public void onResume()
	{
		super.onResume();
        // Refreshes both panels each time the fragment resumes, which picks up a changed default
        // unit or newer unit state. The indicator setters still redraw only on a change from the
        // cached flags.
        updateLastCommand();
        updateVehicleState();
	}
	
	/**
	 * initialize button click actions
	 */
	public void addButtonHandlers()
	{		
        
      // Shared by all six handlers. A click first shows the action's icon, and on success start
      // and stop switch to a selected variant while the others set the same icon again.
      final ImageView controlImage = (ImageView) mView.findViewById(R.id.controlsActionImage);

      Button mStartButtonJalvilix = (Button) mView.findViewById(R.id.startButtonJalvilix);
      // Each button is wired only if the layout contains it; a missing button is skipped.
      if (mStartButtonJalvilix != null) {
    	  mStartButtonJalvilix.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    controlImage.setImageResource(R.drawable.controls_start_icon);
				android.util.Log.e("com.jalvilix.android", "JD: Start Sending Command");				
				// The unit is read from the application at click time, not when the handler is
				// set, so the command goes to whichever unit is the default then. The result
				// arrives later in onCommandSent.
				JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand().start(new Command.CommandRequestRespondedListener(getActivity()) {
										
					@Override
					public void onCommandSent(Command.CommandStatus status)
					{
						// Only Success vibrates and records the command. Any other status leaves
						// the pre-send icon and shows a toast.
						if (status == Command.CommandStatus.Success)
						{
							//Change Image
							android.util.Log.e("com.jalvilix.android", "JD: Command Sent");
							JalvilixApplication.getInstance().vibrate();
							controlImage.setImageResource(R.drawable.controls_start_icon_selected);
							// Records under the default unit at callback time, which is a
							// different unit if the default changed while the command was pending.
							updateLastCommand(Command.CommandType.StartEngine);
						}
						else
						{
							showToastMessage("Couldn't send start engine command");
						}
					}
					
				});

			}

        });
      }
      
      
      Button mStopButtonJalvilix = (Button) mView.findViewById(R.id.stopButtonJalvilix);
      if (mStopButtonJalvilix != null) {
    	  mStopButtonJalvilix.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    controlImage.setImageResource(R.drawable.controls_stop_icon);
				
				android.util.Log.e("com.jalvilix.android", ": Start sending command: Stop");				
				JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand().stop(new Command.CommandRequestRespondedListener(getActivity()) {
									
					@Override
					public void onCommandSent(Command.CommandStatus status)
					{
						if (status == Command.CommandStatus.Success)
						{
							//Change Image
							android.util.Log.e("com.jalvilix.android", ": Command sent: Stop");
							controlImage.setImageResource(R.drawable.controls_stop_icon_selected);
							JalvilixApplication.getInstance().vibrate();
							
							updateLastCommand(Command.CommandType.StopEngine);
						}
						else
						{
							showToastMessage("Couldn't send stop engine command");
						}
					}
					
				});

			}

        });
      }
      Button lockButton = (Button) mView.findViewById(R.id.lockButtonJalvilix);
      if (lockButton != null) {
    	  lockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlImage.setImageResource(R.drawable.controls_lock_big);
				
				android.util.Log.e("com.jalvilix.android", ": Start sending command: Lock");				
				JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand().lock(new Command.CommandRequestRespondedListener(getActivity()) {
									
					@Override
					public void onCommandSent(Command.CommandStatus status)
					{
						if (status == Command.CommandStatus.Success)
						{
							//Change Image
							android.util.Log.e("com.jalvilix.android", ": Command sent: Lock");
							// This is the same drawable set before the send, so success shows only
							// through the vibration and the last-command label.
							controlImage.setImageResource(R.drawable.controls_lock_big);
							JalvilixApplication.getInstance().vibrate();
							
							updateLastCommand(Command.CommandType.DoorLock);
						}
						else
						{
							showToastMessage("Couldn't send door lock command");
						}
					}
					
				});

			}

        });
      }
      Button unlockButton = (Button) mView.findViewById(R.id.unlockButtonJalvilix);
      if (unlockButton != null) {
    	  unlockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlImage.setImageResource(R.drawable.controls_unlock_big);
				
				android.util.Log.e("com.jalvilix.android", ": Start sending command: Unlock");				
				JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand().unlock(new Command.CommandRequestRespondedListener(getActivity()) {
									
					@Override
					public void onCommandSent(Command.CommandStatus status)
					{
						if (status == Command.CommandStatus.Success)
						{
							//Change Image
							android.util.Log.e("com.jalvilix.android", ": Command sent: Unlock");
							controlImage.setImageResource(R.drawable.controls_unlock_big);
							JalvilixApplication.getInstance().vibrate();
							
							updateLastCommand(Command.CommandType.DoorUnlock);
						}
						else
						{
							showToastMessage("Couldn't send door unlock command");
						}
					}
					
				});

			}

        });
      }
      Button windowsUpButton = (Button) mView.findViewById(R.id.windowsUpButtonJalvilix);
      if (windowsUpButton != null) {
    	  windowsUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    controlImage.setImageResource(R.drawable.controls_windows_up_big);

				android.util.Log.e("com.jalvilix.android", ": Start sending command: Windows up");				

				// Unit "9" doesn't support this, just show alert
			    if(JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_Unit_Id().equals("9")){
                    // For this unit id the dialog replaces the send entirely. No command goes out
                    // and the last-command record is unchanged, though the icon above has already
                    // changed.
                    Context context = getContext();
                    // getContext here is this fragment's own method, which returns the hosting
                    // activity.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                    builder1.setTitle("Connect2Car");
                    builder1.setMessage("Function not available on this model.");
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling closes the dialog; setCancelable(true) above also
                                    // lets the back key close it.
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert1 = builder1.create();
                    alert1.show();
                }
                // Else send command
                else {

                    JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand().windowsUp(new Command.CommandRequestRespondedListener(getActivity()) {

                        @Override
                        public void onCommandSent(Command.CommandStatus status) {
                            if (status == Command.CommandStatus.Success) {
                                //Change Image
                                android.util.Log.e("com.jalvilix.android", ": Command sent: Windows up");
                                controlImage.setImageResource(R.drawable.controls_windows_up_big);
                                JalvilixApplication.getInstance().vibrate();
                                updateLastCommand(Command.CommandType.WindowsUp);
                            } else {
                                showToastMessage("Couldn't send windows up command");
                            }
                        }

                    });

                }

            }

        });
      }
      Button windowsDownButton = (Button) mView.findViewById(R.id.windowsDownButtonJalvilix);
      if (windowsDownButton != null) {
    	  windowsDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    controlImage.setImageResource(R.drawable.controls_windows_down_big);

				android.util.Log.e("com.jalvilix.android", ": Start Sending Command: Windows down");				

				// Unit "9" doesn't support this, just show alert
				if(JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_Unit_Id().equals("9")) {
                    // Same unit id check and dialog as the windows up handler.
                    Context context = getContext();
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                    builder1.setTitle("Connect2Car");
                    builder1.setMessage("Function not available on this model.");
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert1 = builder1.create();
                    alert1.show();
                }
                // Else send command
                else {


                    JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().sendCommand().windowsDown(new Command.CommandRequestRespondedListener(getActivity()) {

                        @Override
                        public void onCommandSent(Command.CommandStatus status) {
                            if (status == Command.CommandStatus.Success) {
                                //Change Image
                                android.util.Log.e("com.jalvilix.android", ": Command sent: Windows down");
                                controlImage.setImageResource(R.drawable.controls_windows_down_big);
                                JalvilixApplication.getInstance().vibrate();

                                updateLastCommand(Command.CommandType.WindowsDown);

                            } else {
                                showToastMessage("Couldn't send windows down command");
                            }
                        }

                    });

                }

            }

        });

      }
	}
	
	/**
	 * initialize the default UI states
	 */
	public void updateVehicleState()
	{
		//set the state on the control panel based on the vehicle state
		
		Unit unit = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit();
		
		// Only 1 counts as parked; any other value, including 0, is shown as moving.
		if(unit.getM_UnitIsParked() == 1)
			setParkedState(true);
		else
			setParkedState(false);
			
		// Only 1 counts as running; any other value shows the engine as off.
		if(unit.getM_EngineRunning() == 1)
			setEngineState(true);
		else
			setEngineState(false);

	}
	
	/**
	 * update the engine state indicator
	 */
	public void setEngineState(boolean engineOn)
	{
		// Looked up on every call, so mView must already be inflated.
		Button b = (Button)mView.findViewById(R.id.controlsEngineStateIndicatorLabel);
		// Does nothing when the new state equals the cached flag, so repeated calls from onResume
		// do not redraw.
		if(engineOn != engineIsOn )
		{
			if(engineOn)
			{    
				b.setTextColor(getResources().getColor(R.color.engineIndictorON));
				b.setText(getResources().getString(R.string.controlsEngineIndicatorON));
				 engineStateLabel.setText("Engine is on.");
			}else
			{

				b.setTextColor(getResources().getColor(R.color.engineIndictorOFF));
				b.setText(getResources().getString(R.string.controlsEngineIndicatorOFF));
				 engineStateLabel.setText("Engine is off.");
			}
			// The flag is updated only after the redraw, so the next call compares against what is
			// displayed.
			engineIsOn = engineOn;
		}
	}
	/**
	 * update the parked state indicator
	 */
	public void setParkedState(boolean isParked)
	{
		Button b = (Button)mView.findViewById(R.id.controlsParkedStateIndicatorLabel);
		TextView p =(TextView)mView.findViewById(R.id.controlsParkedStateLabel);
		if(isParked != unitIsParked)
		{
			if(isParked)
			{    
				// Parked uses the engine-off colour and moving uses the engine-on colour.
				b.setTextColor(getResources().getColor(R.color.engineIndictorOFF));
				b.setText(getResources().getString(R.string.CarParkedIndicatorPARKED));
				p.setText("vehicle is parked.");
			}else
			{
				b.setTextColor(getResources().getColor(R.color.engineIndictorON));
				b.setText(getResources().getString(R.string.CarParkedIndicatorMOVING));
				p.setText("vehicle is moving.");
			}
			unitIsParked = isParked;
		}
	}
	
	/**
	 * Returns the hosting activity, which is null while the fragment is detached.
	 */
	public Context getContext()
	{
		return getActivity();
	}

	public void showToastMessage(String message)
	{
		// Short toast on the activity; the send callbacks use it for every status other than
		// Success.
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	//the host activity must implement onUserUpdatedListener
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("com.jalvilix.android", "JD: Control Fragment has been attached. ");

        try {
                // The cast is the check: an activity without the interface makes attaching fail,
                // with a message naming the activity.
                mCallBack = (onUserUpdatedListener) activity;
        } catch (ClassCastException e) {
              Log.d("com.jalvilix.android","JD: FAIL:: ControlFragment says:: onUserUpdatedListener interface not implemented in MainActivity");
              throw new ClassCastException("it is imperative that "
                    + activity.toString() + " implements onUserUpdatedListener interface");
        }


    }


	/**
	 * Passes the user to the host activity through the callback set in onAttach.
	 */
	public void updateUser(User user){
	    mCallBack.onUserUpdated(user);
	}
	/**
	 * Only stores the user and logs each unit. The UI methods read the application's user, not
	 * mJalvilixUser.
	 */
	public void initUser(User user) {

			mJalvilixUser = user;
			 Log.d("com.jalvilix.android","JD: Control Fragment Says:: Init User ");
             // Iterates Units directly, so an empty list logs only the init line. indexOf returns
             // the first equal unit, so equal entries log the same index.
             for(Unit unit : mJalvilixUser.Units) {
			 	Log.d("com.jalvilix.android","JD: Debug CurrentUser is" + mJalvilixUser.getUsername());
			 	Log.d("com.jalvilix.android","JD: Debug UnitIndex:"+mJalvilixUser.Units.indexOf(unit) + "|| My UnitName is :: " + unit.getM_UnitName());
			 	Log.d("com.jalvilix.android","JD: Debug UnitIndex:"+mJalvilixUser.Units.indexOf(unit) + "|| Longitude:" + unit.getM_LastIdleCheckLongitude() + "|| Latitude:" + unit.getM_LastIdleCheckLatitude() + "|| SpeedLimit:" + unit.getM_SpeedLimit());
			 }

	}
}
