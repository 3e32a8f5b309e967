/*
 * Static helpers for copying streams, turning timestamps into phrases such as "5 minutes ago", and
 * formatting distances in the unit chosen in settings. The distance helper reads the measurement
 * preference through GenericSharedPreferences and the metric label from resources, so it needs the
 * application singleton to exist.
 */
package com.jalvilix.android.classes;

import android.text.format.DateUtils;

import com.jalvilix.android.v1_0_1.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /**
     * Copies in 1 KB chunks until read returns -1. Any exception ends the copy without being
     * reported, and neither stream is closed here, so the caller keeps ownership of both.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        try
        {
            final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            while(true)
            {
              //Read bytes from input stream

              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;

              //Write bytes to output stream
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
    
    public static String getRelativeTime(String time) {
		// Expects 12-hour text such as month/day/two-digit-year, then hours:minutes:seconds and AM
		// or PM. The text is parsed as EST whatever the device time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy h:m:s a",Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("EST"));
		
		String str_date;
		try {
			Date date = sdf.parse(time);
			// A minimum resolution of 0 allows spans shorter than a minute to be described as
			// well.
			str_date = DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), 0).toString();
		} catch (ParseException e) {
			// Text that cannot be parsed yields an empty string rather than an error.
			str_date = "";
		}
		
		return str_date;
	}
    
    public static String getRelativeTime(long timestamp){
    	return DateUtils.getRelativeTimeSpanString(timestamp, new Date().getTime(), 0).toString();
    }

	/**
	 * isMetric says the input is in meters; false means miles. Conversion happens only when that
	 * differs from the preference, and a non-numeric string then throws NumberFormatException. For
	 * example, "1" mile with a metric preference gives 1 / 0.00062137 ≈ 1609.3.
	 */
	public static String convertDistanceToDefaultUnit(String distance, boolean isMetric){
		String metricStringValue = JalvilixApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.MeasurementValues)[1]; // Metric Value

		String prefUnit = GenericSharedPreferences.getMeasurementUnit();
		boolean prefIsMetric = prefUnit.equals(metricStringValue);

		if (prefIsMetric) {
			if (isMetric) {
				// When no conversion is needed, the input string is passed through unchanged and
				// unrounded.
				return distance + " " + prefUnit;
			} else {
				double miles = Double.parseDouble(distance);
				double dist = miles / 0.00062137;
				// %.1f uses the device's default locale, so the decimal separator may be a comma.
				return String.format("%.1f %s", dist, prefUnit);
			}
		} else {
			if (isMetric) {
				double meters = Double.parseDouble(distance);
				double dist = meters * 0.00062137;
				return String.format("%.1f %s", dist, prefUnit);
			} else {
				return distance + " " + prefUnit;
			}
		}
	}
}
