/*
 * Binds a list of Notification models to ListView rows. getCount reports the list's size, and
 * getView fills one notification_row per position with the icon, message, timestamp and location.
 */
package com.jalvilix.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilix.android.models.Notification;
import com.jalvilix.android.v1_0_1.R;

import java.util.List;

public class NotificationsListAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	/**
	 * The caller's list is kept by reference, not copied, so items added to it later show up on
	 * the next getCount and getView.
	 */
	private List<Notification> data;

	public NotificationsListAdapter(LayoutInflater _inflater, List<Notification> d) {
		data = d;
		inflater = _inflater;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row already holds the four child views, so a row is inflated only when the
		// ListView passes no convertView.
		if (convertView == null)
			vi = inflater.inflate(R.layout.notification_row, null);
		ImageView icon = (ImageView) vi.findViewById(R.id.notification_icon);
		TextView message = (TextView) vi.findViewById(R.id.notification_message);
		TextView timestamp = (TextView) vi.findViewById(R.id.notification_timestamp);
		TextView location = (TextView) vi.findViewById(R.id.notification_location);

		// The position indexes the list directly, so it must be below getCount.
		Notification notification = data.get(position);

		// Setting all values in listview
		icon.setImageResource(notification.getIcon());
		message.setText(notification.getMessage());
		timestamp.setText(notification.getTimestamp());
		location.setText(notification.getLocation());
		return vi;
	}
}
