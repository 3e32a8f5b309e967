/*
 * Unit tests for the rules that the screens rely on: the XML unit parser and its login check, the
 * asynchronous unit status fetch, command sending, distance conversion, the default-unit index,
 * User parceling and the NetworkConnection client. Asynchronous calls report through listeners
 * that write into a one-slot array. Each test waits on that slot with waitFor before asserting, so
 * no assertion runs before its callback. The UNITS document is shared: it is parsed directly, fed
 * to verifyLogIn, and supplies the two units that the default-unit and parcel tests index into.
 * Answers to status, command and download requests come from the server that AppTestCase holds.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.preference.PreferenceManager;

import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.classes.Utils;
import com.jalvilix.android.models.Command;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.UnitParserXML;
import com.jalvilix.android.models.UnitStatus;
import com.jalvilix.android.models.User;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

/** The rules that the screens rest on: parsing, conversions, the default unit, the HTTP client. */
public class RulesTest extends AppTestCase {

    /**
     * Two units that cover the awkward cases. The first has an empty speedLimitDelay and an empty
     * engineRunning. The second carries only a few fields and an unitIsParked of 1.5. The asserts
     * below use them to show that empty or non-whole values read as 0 for the int fields and as ""
     * for the string field.
     */
    private static final String UNITS = "<units><Unit><unit_id>7</unit_id><name>Demo Sedan</name>"
            + "<speedLimit>65</speedLimit><speedLimitAlertEnabled>1</speedLimitAlertEnabled>"
            + "<speedLimitIsMetric>0</speedLimitIsMetric><speedLimitDelay></speedLimitDelay>"
            + "<currentOdometer>18250</currentOdometer><odoMeterIsMetric>1</odoMeterIsMetric>"
            + "<engineRunning></engineRunning><unitIsParked>1</unitIsParked><vehicleModel>Corolla</vehicleModel>"
            + "<vehiclePlateNumber>DEMO-107</vehiclePlateNumber><driverName>Alex</driverName></Unit>"
            + "<Unit><unit_id>9</unit_id><name>Demo Pickup</name><engineRunning>1</engineRunning>"
            + "<unitIsParked>1.5</unitIsParked></Unit></units>";

    @Test
    public void theParserReadsUnitsAndRefusesABadLogin() throws Exception {
        UnitParserXML parser = new UnitParserXML();
        // verifyLogIn rejects an explicit login=false response and also plain text that is not
        // XML, and it accepts a units document.
        assertFalse(parser.verifyLogIn("<response><login>false</login></response>"));
        assertFalse(parser.verifyLogIn("Service unavailable"));
        assertTrue(parser.verifyLogIn(UNITS));

        // The parse keeps document order, so index 0 is unit 7 and index 1 is unit 9.
        List<Unit> units = parser.parseUnits(UNITS);
        assertEquals(2, units.size());
        Unit sedan = units.get(0);
        assertEquals("7", sedan.getM_Unit_Id());
        assertEquals("Demo Sedan", sedan.getM_UnitName());
        assertEquals("65", sedan.getM_SpeedLimit());
        assertEquals(1, sedan.getM_SpeedLimitAlertEnabled());
        assertEquals(0, sedan.getM_SpeedLimitIsMetric());
        assertEquals("", sedan.getM_SpeedLimitDelay());
        // odoMeterIsMetric is read as a boolean, where 1 gives true, while the speed-limit flags
        // stay ints.
        assertTrue(sedan.getM_OdoMeterIsMetric());
        // An empty engineRunning element reads as 0.
        assertEquals(0, sedan.getM_EngineRunning());
        assertEquals(1, sedan.getM_UnitIsParked());
        assertEquals("DEMO-107", sedan.getM_PlateNumber());
        assertEquals(1, units.get(1).getM_EngineRunning());
        // 1.5 is not a whole number, so unitIsParked reads as 0 rather than being truncated to 1.
        assertEquals(0, units.get(1).getM_UnitIsParked());

        try {
            // An unclosed name element makes the parser throw XmlPullParserException instead of
            // returning a partial list.
            new UnitParserXML().parseUnits("<units><Unit><name>Demo</Unit></units>");
            fail("a broken document was read");
        } catch (XmlPullParserException expected) {
        }
    }

    /**
     * Sets the application-wide user before the status is built, because the answer depends on
     * that user, as the refused unit 21 below shows. Returns only after the listener has fired.
     */
    private UnitStatus status(User user, String unitId) throws Exception {
        JalvilixApplication.getInstance().setJalvilixUser(user);
        final UnitStatus status = new UnitStatus(unitId);
        // A one-element array lets the anonymous listener set a flag that this method can read.
        final boolean[] updated = new boolean[1];
        status.updateAsync(new UnitStatus.UnitStatusUpdatedListener(app()) {
            @Override
            public void onStatusUpdated(UnitStatus result) {
                updated[0] = true;
            }
        });
        // Blocks until onStatusUpdated has run, so the returned status is read only after the
        // update.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return updated[0];
            }
        });
        return status;
    }

    @Test
    public void aStatusResponseFillsTheStatusAndARefusedOneLeavesIt() throws Exception {
        User demo = new User("demouser", "DEMO_PASSWORD");
        UnitStatus status = status(demo, "7");
        assertEquals(25.7617, status.getLatitude(), 1e-9);
        assertEquals(-80.1918, status.getLongitude(), 1e-9);
        assertEquals(42, status.getSpeed());
        assertEquals(90, status.getHeading());
        assertEquals(87, status.getBatteryStrength());
        assertEquals("100 Biscayne Blvd, Miami, FL", status.getStreetAddress());
        assertEquals("Engine started", status.getLastActivity());
        // getRelativeTime turns the stored timestamp into text such as this; an input it cannot
        // read gives an empty string, as tested further down.
        assertEquals("3 minutes ago", Utils.getRelativeTime(status.getLastUpdated()));

        // Unit 21 is another user's
        UnitStatus refused = status(demo, "21");
        // The same user asking for a unit it does not own gets nothing filled in: the address
        // stays null and the coordinates stay at 0.0.
        assertNull(refused.getStreetAddress());
        assertEquals(0.0, refused.getLatitude(), 0);

        // An altitude of 30.5 is no whole number: it is left, and the rest is read
        UnitStatus truck = status(new User("fleetowner", "Fleet&2024 #1"), "21");
        assertEquals(0, truck.getAltitude());
        assertEquals(270, truck.getHeading());
        assertEquals("400 W Church St, Orlando, FL", truck.getStreetAddress());
    }

    @Test
    public void aCommandCarriesAPasswordWithSymbols() throws Exception {
        // Commands go out as the application-wide user, here one whose password has symbols.
        JalvilixApplication.getInstance().setJalvilixUser(new User("fleetowner", "Fleet&2024 #1"));
        Unit truck = new Unit();
        truck.setM_Unit_Id("21");
        final Command.CommandStatus[] sent = new Command.CommandStatus[1];
        // start sends the command built by sendCommand and reports a CommandStatus to the
        // listener. The server records the command text per unit id, here "start".
        truck.sendCommand().start(new Command.CommandRequestRespondedListener(app()) {
            @Override
            public void onCommandSent(Command.CommandStatus status) {
                sent[0] = status;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent[0] != null;
            }
        });
        assertEquals(Command.CommandStatus.Success, sent[0]);
        assertEquals("start", server.lastCommand("21"));
    }

    @Test
    public void distancesConvertToTheChosenUnit() {
        // A relative-time input that cannot be read yields an empty string, not an exception.
        assertEquals("", Utils.getRelativeTime("yesterday"));
        // The boolean says whether the input is in meters. 1609.34 meters converts to "1.0 miles",
        // with one decimal, while 12 that is not in meters passes through as "12 miles".
        assertEquals("1.0 miles", Utils.convertDistanceToDefaultUnit("1609.34", true));
        assertEquals("12 miles", Utils.convertDistanceToDefaultUnit("12", false));
        // Storing "meters" under the measurement preference changes the target unit, while the
        // boolean still names the input's unit. So 1 mile becomes "1609.3 meters", and 500 meters
        // passes through unchanged.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.pref_key_measurement_unit), "meters").commit();
        assertEquals("1609.3 meters", Utils.convertDistanceToDefaultUnit("1", false));
        assertEquals("500 meters", Utils.convertDistanceToDefaultUnit("500", true));
    }

    @Test
    public void aDefaultUnitOutOfRangeFallsBackToTheFirst() throws Exception {
        User user = new User("demouser", "DEMO_PASSWORD");
        user.setUnits(new UnitParserXML().parseUnits(UNITS));
        // With two units, index 1 is in range and is kept.
        user.setDefaultUnitNdx(1);
        assertEquals(1, user.getDefaultUnitNdx());
        // 2 is past the end, so the default falls back to the first unit.
        user.setDefaultUnitNdx(2);
        assertEquals("Demo Sedan", user.getDefaultUnit().getM_UnitName());
        // Moves the index back to 1 first, so that reading 0 after -1 proves the fallback and not
        // an index left unchanged.
        user.setDefaultUnitNdx(1);
        user.setDefaultUnitNdx(-1);
        assertEquals(0, user.getDefaultUnitNdx());
    }

    @Test
    public void aUserComesBackWholeFromAParcel() throws Exception {
        User user = new User("demouser", "DEMO_PASSWORD");
        user.setCountry("US");
        user.setUnits(new UnitParserXML().parseUnits(UNITS));
        user.setDefaultUnitNdx(1);
        // Sets a location on the default unit, so the round trip also shows that the units list
        // and the default index travel in the parcel.
        user.getDefaultUnit().setM_LastKnownLocation("25.7907,-80.1300");
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);

        User copy = User.CREATOR.createFromParcel(parcel);
        assertEquals(user.getEncryptedPassword(), copy.getEncryptedPassword());
        assertEquals("US", copy.getCountry());
        assertEquals("Demo Pickup", copy.getDefaultUnit().getM_UnitName());
        assertEquals("25.7907,-80.1300", copy.getDefaultUnit().getM_LastKnownLocation());
        // Parcels come from a pool, so the obtained one is handed back.
        parcel.recycle();
    }

    @Test
    public void theClientHashesAndFetchesThroughTheServerSetting() throws Exception {
        NetworkConnection conn = new NetworkConnection();
        // md5 returns the digest as 32 lower-case hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", conn.md5("abc"));

        String path = "/track/remote_latest_status.php?command=unit_list&username=demouser&password=";
        // The host named here is not the server's, yet a units document comes back. While the
        // jalvilix.server property is set, DownloadUrlAsString sends the request through that
        // setting whatever host the URL names.
        String units = conn.DownloadUrlAsString("https://www.vehicle-tracking.example" + path + conn.md5("DEMO_PASSWORD"));
        assertTrue(units.startsWith("<units><Unit><unit_id>7</unit_id>"));

        // Unset, the URL goes out as it was built
        System.clearProperty("jalvilix.server");
        // This time the password goes unhashed, and a units document still comes back.
        assertTrue(conn.DownloadUrlAsString(server.url() + path + "DEMO_PASSWORD").startsWith("<units>"));
    }

    @Test
    public void aFailedRequestHandsOnAnEmptyResponse() throws Exception {
        // With the server stopped, the request below cannot succeed.
        server.stop();
        final String[] response = new String[1];
        // Both callbacks must be overridden, but only onRequestCompleted is watched. On failure it
        // receives an empty string rather than null, and that is what ends the wait.
        new NetworkConnection().sendHTTPRequestAsync("https://www.vehicle-portal.example/track/remote_latest_status.php",
                new NetworkConnection.RequestCompletedListener(app()) {
                    @Override
                    public void onRequestCompleted(String r) {
                        response[0] = r;
                    }

                    @Override
                    public void processResponse(String r) {
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return response[0] != null;
            }
        });
        assertEquals("", response[0]);
    }
}
