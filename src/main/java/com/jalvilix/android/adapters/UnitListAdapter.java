/*
 * Binds a list of Unit objects to rows showing name, last activity, street address, a relative
 * "last updated" time and the distance from the user. Each getView reads the unit's status,
 * formats the update time through Utils.getRelativeTime, and measures the distance from
 * MapFragment's last known location. Distances are converted to the preferred unit by
 * Utils.convertDistanceToDefaultUnit. The list is held by reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.jalvilix.android.adapters;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilix.android.classes.ImageLoaderEx;
import com.jalvilix.android.classes.Utils;
import com.jalvilix.android.fragments.MapFragment;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.v1_0_1.R;

import java.util.List;

public class UnitListAdapter extends BaseAdapter {

	/**
	 * Shared by all instances; each constructor replaces it with its own inflater.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoaderEx imageLoader;
	private List<Unit> data;

	public UnitListAdapter(LayoutInflater _inflater, List<Unit> d) {
		data = d;
		inflater = _inflater;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Unit at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.unit_list_row, null);
		TextView unitName = (TextView) vi.findViewById(R.id.text_unitName);
		TextView address = (TextView) vi.findViewById(R.id.text_address);
		TextView lastUpdate = (TextView) vi.findViewById(R.id.text_lastUpdate);
		TextView lastUpdated = (TextView) vi.findViewById(R.id.text_lastUpdated);
		TextView distanceAway = (TextView) vi.findViewById(R.id.text_distance);

		Unit unit = data.get(position);

		// Setting all values in listview
		unitName.setText(unit.getM_UnitName());
		lastUpdate.setText(unit.status().getLastActivity());
		address.setText(unit.status().getStreetAddress());
		lastUpdated.setText(Utils.getRelativeTime(unit.status().getLastUpdated()));

		// Stays empty when there is no known user location, so the row then reads " away".
		String distanceBetweenLocations = "";
		// The finally always writes the distance label, even if the lookup throws; the exception
		// then still propagates out of getView.
		try {
			Location userLoc = MapFragment.lastKnownLocation();
			if (userLoc != null) {
				// The empty provider name is only a label; this Location serves just as a
				// coordinate holder for distanceTo.
				Location unitLoc = new Location("");
				unitLoc.setLatitude(unit.status().getLatitude());
				unitLoc.setLongitude(unit.status().getLongitude());
				// distanceTo returns meters, hence isMetric is true. For example, 1000 m with an
				// imperial preference gives 1000 × 0.00062137 = 0.62137, shown as "0.6 <unit>
				// away". With a metric preference the raw float text is kept unrounded.
				distanceBetweenLocations = Utils.convertDistanceToDefaultUnit(String.valueOf(userLoc.distanceTo(unitLoc)), true);
			}
		} finally {
			distanceAway.setText(distanceBetweenLocations + " away");
		}
		return vi;
	}
}
