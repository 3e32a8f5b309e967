/*
 * Turns XML text from the server into Unit objects and checks a login reply. verifyLogIn looks
 * only at the first element inside the root. A login element whose text is false marks a failure,
 * and anything else counts as success. The result is also kept in m_bLoginIsOnline. parseUnits
 * builds a pull parser, steps onto the root and hands it to GetUnitsFromXML. That method walks
 * every event, starts a Unit at each opening Unit tag, copies the text of each closing child tag
 * into that Unit, and appends it to the shared Units list at the closing Unit tag.
 */
package com.jalvilix.android.models;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnitParserXML {
	/**
	 * Result list created once in the constructor; every parseUnits call appends to this same
	 * list, so parsing two replies with one UnitParserXML yields both sets of units.
	 */
	List<Unit> Units;
	/**
	 * Unit currently being filled. It is replaced at each opening Unit tag and stays set after the
	 * closing tag, so a field tag outside any Unit writes into the previous one, or throws
	 * NullPointerException if no Unit has started yet.
	 */
	private Unit unit;
	private static final String ns = null;
	
    /**
     * Mirrors the last result of verifyLogIn; false until that method has run once.
     */
    public boolean m_bLoginIsOnline = false;

    public UnitParserXML() {
        Units = new ArrayList<Unit>();
    }
    
    public List<Unit> getUnits() {
        return Units;
    }

	/**
	 * Returns true unless the reply cannot be read or its first child is a login element whose
	 * text is false in any case. Trace: <r><login>false</login></r> gives false, while
	 * <r><login>true</login></r> and <r><units/></r> both give true.
	 */
	public boolean verifyLogIn(String inputString) {
		boolean bLoginSuccess = true;
		try{
	        Log.d("com.jalvilix.android", "JD: Verifying User Login Credentials with server..");
	        String tagname = "";

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            Log.d("com.jalvilix.android", "JD: Setting Parser input");
            parser.setInput(new StringReader(inputString));
            //skip the root tag
            parser.nextTag();
	        //Move to the next tag
	        parser.nextTag(); 

	        // After the two nextTag calls the parser sits on the first element inside the root.
	        // nextTag throws on non-whitespace text in between, which lands in the catch below and
	        // counts as a failed login.
	        int eventType = parser.getEventType();

	        tagname = parser.getName();
	        Log.d("com.jalvilix.android", "JD: Current Tag name is ::" + tagname );

	        // Only a login element signals a problem; any other first element is taken as a
	        // successful login without reading it further.
	        if(tagname.equalsIgnoreCase("login")){
	        	Log.d("com.jalvilix.android", "JD: Auth error.. Found LOGIN tag, something must be wrong...");

	        	//Move to the value of the login tag
	        	parser.next();
	        	// The next event must be the login element's text; an empty login element gives
	        	// END_TAG here, which skips the check and leaves bLoginSuccess true.
	        	eventType = parser.getEventType();
	        	if(eventType == XmlPullParser.TEXT){
	        		Log.d("com.jalvilix.android", "JD: value of login is ::" + parser.getText() + "..Username or Password or Both incorrect" );	

	        		//Parse if value if true or false
	        		if(parser.getText().equalsIgnoreCase("false")){
	        			bLoginSuccess = false;
	        		}else{
	        			bLoginSuccess = true;
	        		}	
	        	}
	        }else{ 
	        	Log.d("com.jalvilix.android", "JD: Login Passed:: COMLINK ONLINE" );
	        	bLoginSuccess = true;
	        }
		}catch (XmlPullParserException e) {
			// A malformed or unreadable reply counts as a failed login instead of being thrown to
			// the caller.
			bLoginSuccess = false;
			e.printStackTrace();
            Log.d("com.jalvilix.android", "JD: Log in failed:: xml parser exception " + e.getMessage());
		}catch (IOException e) {
			bLoginSuccess = false;
			e.printStackTrace();
            Log.d("com.jalvilix.android", "JD: Log in failed:: IO exception " + e.getMessage());
		}
        // Stored on every path, including both exception paths, so the flag always reflects the
        // latest check.
        m_bLoginIsOnline = bLoginSuccess;
		return bLoginSuccess;
	}
    
    /**
     * Unlike verifyLogIn, parse errors are thrown to the caller, and any units completed before
     * the error stay in Units.
     */
    public List<Unit> parseUnits(String inputString) throws XmlPullParserException, IOException
    {    	
      XmlPullParser parser = Xml.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

      Log.d("com.jalvilix.android", "JD: Setting Parser input");
      parser.setInput(new StringReader(inputString));
      //skip the root tag
      parser.nextTag();
      // nextTag leaves the parser on the root start tag, so the walk begins there rather than at
      // START_DOCUMENT.
      return GetUnitsFromXML(parser);
    }

    /**
     * Walks events until END_DOCUMENT. Text is held in text until the next closing tag, which
     * picks the Unit field that receives it and then clears it. Tag names match without regard to
     * case. Example: <Unit><name>Van 2</name></Unit> creates a Unit at the opening tag, sets its
     * name to Van 2 at </name>, and adds it to Units at </Unit>. An element with no text of its
     * own receives whatever text followed the previous closing tag, such as indentation, because
     * only closing tags clear it.
     */
    private List<Unit> GetUnitsFromXML(XmlPullParser parser) throws XmlPullParserException, IOException
    {
      String tagname;
      String text = "";
      int eventType;

      eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        // getName is null for TEXT events and gives the element name for START_TAG and END_TAG,
        // the only cases that read it.
        tagname = parser.getName();

        switch (eventType)
        {
          case XmlPullParser.START_TAG:
      	 	    //new unit
      	  	    if (tagname.equalsIgnoreCase("Unit"))
      	  	    {
      	  			  // Fields set by later closing tags go into this object until the next
      	  			  // opening Unit tag replaces it.
      	  			  unit = new Unit();
      	  	    }
            break;

          case XmlPullParser.TEXT:
            text = parser.getText();
            break;

          case XmlPullParser.END_TAG:
      	  	    // A closing Unit tag adds the object filled since its opening tag; the field
      	  	    // branches below are skipped for it.
      	  	    if (tagname.equalsIgnoreCase("Unit"))
      	  	    {
      	  	      // close the unit
      	  	      Units.add(unit);
      	  	      Log.d("com.jalvilix.android", "JD: New unit has been added to Units object list");
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("unit_id"))
      	  	    {
      	  	      Log.d("com.jalvilix.android", "JD: Data for tag unit_id is " + text + " ::||<unitNameHere>");
      	  	      unit.setM_Unit_Id(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("name"))
      	  	    {
      	  	      Log.d("com.jalvilix.android", "JD: Data for tag name is " + text + " ::||<unitNameHere>");
      	  	      unit.setM_UnitName(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("unit_type"))
      	  	    {
      	  	      // unit type is ignored
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("lastIdleCheckLongitude"))
      	  	    {
      	  	      unit.setM_LastIdleCheckLongitude(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("lastIdleCheckLatitude"))
      	  	    {
      	  	    	  unit.setM_LastIdleCheckLatitude(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("speedLimitAlertEnabled"))
      	  	    {
      	  	    	  // Only the exact text 1 gives 1; 0, true, an empty value or surrounding
      	  	    	  // whitespace all give 0.
      	  	    	  unit.setM_SpeedLimitAlertEnabled(text.equals("1") ? 1 : 0);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("speedLimit"))
      	  	    {
      	  	    	Log.d("com.jalvilix.android", "JD: UnitParserXML:: Setting the speedlimit val from xml");
      	  	    	Log.d("com.jalvilix.android", "JD: UnitParserXML:: speedlimit from xml is = " + text);
      	  	    	// Both arms store the same value, since an empty text is passed on as an empty
      	  	    	// string; the split only adds a warning to the log.
      	  	    	if(text.isEmpty()){
      	  	    		Log.d("com.jalvilix.android", "JD: UnitParserXML:: WARNING:: No speed limit value in speedlimit xml tag");
      	  	    		unit.setM_SpeedLimit("");
      	  	    	}else{
      	  	    		unit.setM_SpeedLimit(text);
      	  	    	}
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("speedLimitIsMetric"))
      	  	    {
      	  	    	  unit.setM_SpeedLimitIsMetric(text.equals("1") ? 1 : 0);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("currentOdometer"))
      	  	    {
                    unit.setM_CurrentOdometer(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("odoMeterIsMetric"))
      	  	    {
      	  	    	  // Stored as a boolean, unlike the int flags above; again only the exact text
      	  	    	  // 1 is true.
      	  	    	  unit.setM_OdoMeterIsMetric(text.equals("1"));
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("balance"))
      	  	    {
      	  	    	  unit.setM_Balance(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("driverName"))
      	  	    {
      	  	    	  unit.setM_DriverName(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("engineTurnOnLatitude"))
      	  	    {
      	  	    	  unit.setM_EngineTurnOnLatitude(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("engineTurnOnLongitude"))
      	  	    {
      	  	    	  unit.setM_EngineTurnOnLongitude(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("idleRecordID"))
      	  	    {
      	  	    	  unit.setM_IdleRecordID(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("lastIdleCheckTime"))
      	  	    {
      	  	    	  unit.setM_LastIdleCheckTime(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("lastTurnOffTime"))
      	  	    {
      	  	    	  unit.setM_LastTurnOffTime(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("lastTurnOnTime"))
      	  	    {
      	  	    	  unit.setM_LastTurnOnTime(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("parkedRecordID"))
      	  	    {
      	  	    	  unit.setM_ParkedRecordID(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("vehiclePlateNumber"))
      	  	    {
      	  	    	  unit.setM_PlateNumber(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("serial_number"))
      	  	    {
      	  	    	  unit.setM_Sim_Serial_Number(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("speedLimitDelay"))
      	  	    {
      	  	    	Log.d("com.jalvilix.android", "JD: UnitParserXML:: Setting the speedlimitdelay val from xml");
      	  	    	Log.d("com.jalvilix.android", "JD: UnitParserXML:: speedlimitdelay from xml is = " + text);
      	  	    	if(text.isEmpty()){
      	  	    		Log.d("com.jalvilix.android", "JD: UnitParserXML:: WARNING:: No speed limit delay value in speedlimitdelay xml tag");
      	  	    		unit.setM_SpeedLimitDelay("");
      	  	    	}else{
      	  	    		unit.setM_SpeedLimitDelay(text);
      	  	    	}
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("turnedOnRecordID"))
      	  	    {
      	  	    	  unit.setM_TurnedOnRecordID(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("unit_imei"))
      	  	    {
      	  	    	  unit.setM_Unit_Imei(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("vehicleModel"))
      	  	    {
      	  	    	  unit.setM_VehicleModel(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("vehiclePlateNumber"))
      	  	    {
      	  	    	  unit.setM_VehiclePlateNumber(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("vehicleYear"))
      	  	    {
      	  	    	  unit.setM_VehicleYear(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("vid"))
      	  	    {
      	  	    	  unit.setM_Vid(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("vin"))
      	  	    {
      	  	    	  unit.setM_Vin(text);
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("engineRunning"))
      	  	    {
                  // Empty or non-numeric text leaves val at 0, and the finally block stores it
                  // either way, so this field is always overwritten at this tag. Example: 1 gives
                  // 1, while yes or an empty value gives 0.
                  int val = 0;
                  try{
                      if(!text.isEmpty()){
                          val = Integer.parseInt(text);
                      }
                  }
                  catch(NumberFormatException e){
                      // not a plain integer: the value stays 0
                  }
                  finally{
                      unit.setM_EngineRunning(val);
                  }
      	  	    }
      	  	    else if (tagname.equalsIgnoreCase("unitIsParked"))
      	  	    {
                  // Parsed like engineRunning: a whole number is stored, and anything else becomes
                  // 0.
                  int val = 0;
                  try{
                      if(!text.isEmpty()){
                          val = Integer.parseInt(text);
                      }
                  }
                  catch(NumberFormatException e){
                      // not a plain integer: the value stays 0
                  }
                  finally{
                      unit.setM_UnitIsParked(val);
                  }
      	  	    }
            // reset the collected text after each closing tag
            text = "";
            break;
        }
        // next, not nextTag, so that text events, including whitespace between tags, reach the
        // TEXT case.
        eventType = parser.next();
      }
      // Returns the shared list, the same object that getUnits returns.
      return Units;
    }
}
