/*
 * Sends remote commands for one Unit to a web endpoint and reports the result through a callback.
 * Each public method such as start or lock passes a fixed command word to sendCommand. sendCommand
 * builds a request URL from the unit id and the current user's login, sends it asynchronously
 * through NetworkConnection, and parses the XML reply in onRequestCompleted. The reply counts as
 * Success only if the last <sent> element's text is exactly true. Anything else, including a parse
 * error, is reported as Failed.
 */
package com.jalvilix.android.models;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.v1_0_1.NetworkConnection;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Command {

	/**
	 * Shared with the Unit that created this Command, so its id is read fresh on every send.
	 */
	private Unit mUnit;
	
	public enum CommandStatus {
		Success,
		Failed
	}
	
	public enum CommandType {
		StartEngine,
		StopEngine,
		DoorLock,
		DoorUnlock,
		WindowsUp,
		WindowsDown,
		Arm,
		Disarm,
		Shutdown,
		Restore
	}
	
	public Command(Unit unit)
	{
		mUnit = unit;
	}
	
	/**
	 * Returns at once, and the status arrives later through listener.onCommandSent. listener must
	 * not be null because its context is read before the request starts. Username and password go
	 * through Uri.encode, while the unit id and command are appended exactly as they are.
	 */
	private void sendCommand(String command, final CommandRequestRespondedListener listener)
	{
		NetworkConnection conn = new NetworkConnection();
		
		StringBuilder url = new StringBuilder("https://www.vehicle-remote.example/track/remote_sendcommands_secure.php?");
		url.append("unit_id=" + mUnit.getM_Unit_Id() +
				"&login=true" + 
				"&anywhere_command=" + command +
				"&username=" + Uri.encode(JalvilixApplication.getInstance().getJalvilixUser().getUsername()) +
				"&password=" + Uri.encode(JalvilixApplication.getInstance().getJalvilixUser().getPassword()));
		
		// The URL carries the user's credentials, so only the command is logged
		Log.e(Constants.LOG, "JD: Command = " + command);
		
		conn.sendHTTPRequestAsync(url.toString(), new NetworkConnection.RequestCompletedListener(listener.getContext())
		{

			@Override
			public void onRequestCompleted(String response) {
				Log.e(Constants.LOG, "JD: OnRequestCompleted says:: Response = " + response);
				
				String commandSent, tagValue;
				commandSent = "";
				
				try {
		            XmlPullParser   parser;
		            parser = Xml.newPullParser();
		  
		            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		            
		            Log.d(Constants.LOG, "JD: Setting Parser input");
		            
		            parser.setInput(new StringReader(response));
		            // Moves to the first start tag. A reply that does not begin with an element
		            // throws XmlPullParserException, so the catch below runs and commandSent stays
		            // empty.
		            parser.nextTag();
		            
		            int event = parser.getEventType();
		            String tagname = "";
		  
		            // tagValue keeps the latest text node, so at an END_TAG it holds the text just
		            // before it. For example, <r><sent>true</sent></r> yields "true" at </sent>.
		            // Several <sent> tags leave the last one's text.
		            tagValue = "";
		            while (event != XmlPullParser.END_DOCUMENT)
		            {
		                tagname = parser.getName();        
		                switch (event)
		                {
		                    case XmlPullParser.START_TAG:
		                        break;
		  
		                    case XmlPullParser.TEXT:
		                        tagValue = parser.getText();
		                        
		                        break;
		                   
		                    case XmlPullParser.END_TAG:
		                    	// The tag name matches case-insensitively, so <SENT> also counts.
		                    	if (tagname.equalsIgnoreCase("sent")) {
		                    		commandSent = tagValue;
		                    	}
		                    	break;
		                }
		                event = parser.next();
		            }
		            
		        } catch (XmlPullParserException e) {
					// Errors are only printed. Parsing stops, and whatever commandSent already
					// holds decides the status.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Exact, case-sensitive match: "True", " true" or the empty default all give
				// Failed.
				if (commandSent.equals("true")) {
					listener.onCommandSent(CommandStatus.Success);
				}
				else {
					listener.onCommandSent(CommandStatus.Failed);
				}
				
			}

			@Override
			public void processResponse(String response) {
				// Only logs; the status is decided solely in onRequestCompleted.
				Log.e(Constants.LOG, "JD: ProcessResponse says:: Response = " + response);
			}
			
		});
	}
	
	/**
	 * These wrappers differ only in the command word, which is sent with the exact casing shown,
	 * e.g. "start" but "Arm".
	 */
	public void start(final CommandRequestRespondedListener listener)
	{	
		sendCommand("start", listener);
	}
	
	public void stop(final CommandRequestRespondedListener listener)
	{
		sendCommand("stop", listener);
	}
	
	public void arm(final CommandRequestRespondedListener listener)
	{
		sendCommand("Arm", listener);
	}
	
	public void disarm(final CommandRequestRespondedListener listener)
	{
		sendCommand("Disarm", listener);
	}
	
	public void lock(final CommandRequestRespondedListener listener)
	{
		sendCommand("lock", listener);
	}
	
	public void unlock(final CommandRequestRespondedListener listener)
	{
		sendCommand("unlock", listener);
	}
	
	public void windowsUp(final CommandRequestRespondedListener listener)
	{
		sendCommand("windowup", listener);
	}
	
	public void windowsDown(final CommandRequestRespondedListener listener)
	{
		sendCommand("windown", listener);
	}
	
	public void EngineShutdown(final CommandRequestRespondedListener listener)
	{
		sendCommand("Shutdown", listener);
	}
	
	public void EngineRestore(final CommandRequestRespondedListener listener)
	{
		sendCommand("Restore", listener);
	}
	
	/**
	 * Callers subclass this to get the result. Its Context is handed to NetworkConnection for each
	 * request made with it.
	 */
	public static abstract class CommandRequestRespondedListener
	{
		private Context mContext;
		
		public CommandRequestRespondedListener(Context context)
		{
			mContext = context;
		}
		
		public Context getContext()
		{
			return mContext;
		}
		
		public abstract void onCommandSent(CommandStatus status);
	}
}
