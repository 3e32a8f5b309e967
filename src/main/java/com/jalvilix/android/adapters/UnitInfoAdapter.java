/*
 * Shows one vehicle's details as a two-column list of label and value rows. The constructor reads
 * every field from the given Unit once and builds two parallel lists from localized labels.
 * getCount and getView then index into those lists by position. Later changes to the Unit are not
 * shown unless a new adapter is built.
 */
package com.jalvilix.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.classes.ImageLoaderEx;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.v1_0_1.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UnitInfoAdapter extends BaseAdapter {

	/**
	 * Static, so every new adapter overwrites the inflater used by all instances; it holds
	 * whatever inflater the most recent constructor passed in.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoaderEx imageLoader;
	private Unit unit;
	/**
	 * keys and values come from the same map, so index i in one always pairs with index i in the
	 * other.
	 */
	private ArrayList<String> keys;
	private ArrayList<String> values;


	public UnitInfoAdapter(LayoutInflater _inflater, Unit u) {
		unit = u;
		inflater = _inflater;
		// Must run in the constructor, because getCount and getView dereference keys and values
		// without null checks.
		init_info_content();
		
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the label or value text shown in the row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses a recycled row when the list offers one and only inflates a new unit_info_row
		// otherwise; both text views are overwritten below, so no stale text remains.
		if (convertView == null)
			vi = inflater.inflate(R.layout.unit_info_row, null);
		TextView infoName = (TextView) vi.findViewById(R.id.info_name); 
		TextView infoValue = (TextView) vi.findViewById(R.id.info_value);

		// Setting all values in listview
		infoName.setText(keys.get(position));
		infoValue.setText(values.get(position));
		return vi;
	}
	
	private void init_info_content(){
		// Label/value pairs shown in the list, in insertion order
		LinkedHashMap<String,String> data = new LinkedHashMap<String, String>();
		data.put(JalvilixApplication.getInstance().getResources().getString(R.string.vehicle_name), unit.getM_UnitName());
		data.put(JalvilixApplication.getInstance().getResources().getString(R.string.driver_name), unit.getM_DriverName());
		data.put(JalvilixApplication.getInstance().getResources().getString(R.string.vehicle_make), unit.getM_VehicleMake());
		data.put(JalvilixApplication.getInstance().getResources().getString(R.string.vehicle_model), unit.getM_VehicleModel());
		data.put(JalvilixApplication.getInstance().getResources().getString(R.string.vehicle_year), unit.getM_VehicleYear());
		data.put(JalvilixApplication.getInstance().getResources().getString(R.string.vin_number), unit.getM_Vin());
		data.put(JalvilixApplication.getInstance().getResources().getString(R.string.licence_plate), unit.getM_PlateNumber());
		data.put(JalvilixApplication.getInstance().getResources().getString(R.string.tracker_id), unit.getM_Unit_Id());
		// The label order here is the on-screen row order: vehicle name first, tracker id last.
		keys = new ArrayList<String>(data.keySet());
		values = new ArrayList<String>(data.values());
		
	}



}
