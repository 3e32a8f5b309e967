/*
 * Keeps one list of notifications shared by every instance and shows it in a list view.
 * addNotification needs no instance: it appends the notification, asks the adapter to redraw when
 * a view exists, and raises the main activity's badge count by one. The adapter is created for
 * each view and dropped when that view is destroyed.
 */
package com.jalvilix.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvilix.android.adapters.NotificationsListAdapter;
import com.jalvilix.android.models.Notification;
import com.jalvilix.android.v1_0_1.MainActivity;
import com.jalvilix.android.v1_0_1.R;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {
    public static final String ARG_OBJECT = "object";
    /**
     * Static, so notifications added while no view exists still appear when the next view is
     * created.
     */
    private static ArrayList<Notification> mNotificationList = new ArrayList<Notification>();
    private static NotificationsListAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_notification, container, false);
        ListView notificationsListView = (ListView) rootView.findViewById(R.id.listView_notifications);
        mAdapter = new NotificationsListAdapter(inflater,mNotificationList);
        notificationsListView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter holds this view's inflater, and with it the activity
        mAdapter = null;
    }

    public static void addNotification(Notification notification) {

        mNotificationList.add(notification);
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Every call adds one to the badge, whether or not a view is showing.
        MainActivity.addToBadgeIndex(1);

    }

    /**
     * Counts through the adapter, so it returns 0 while no view exists, even if the list has
     * entries.
     */
    public int getNotificationCount() {
        int NotificationCount = 0;
        if(mAdapter != null) {
            NotificationCount = mAdapter.getCount();
        }

        return NotificationCount;
    }


}
