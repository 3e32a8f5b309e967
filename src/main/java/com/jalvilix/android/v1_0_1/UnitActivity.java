/*
 * Shows one unit, found by the "name" extra in the application user's unit list, inside a single
 * fragment container that starts on the summary fragment. navigate swaps in the summary, info,
 * connection or account fragment, and the last three are pushed onto the back stack.
 * setActiveFragment records which of the four kinds is showing. The action bar Up button reads
 * that record: from summary it leaves for the parent activity, and from any other it pops the back
 * stack and puts a fresh summary in place.
 */
package com.jalvilix.android.v1_0_1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.fragments.UnitAccountSettingsFragment;
import com.jalvilix.android.fragments.UnitConnectionSettingsFragment;
import com.jalvilix.android.fragments.UnitInfoFragment;
import com.jalvilix.android.fragments.UnitSummaryFragment;
import com.jalvilix.android.models.Unit;

public class UnitActivity extends FragmentActivity {
	private Unit mUnit;
	public enum ActivityFragment { summary, info, connection, account }
	/**
	 * Starts as summary and changes only through setActiveFragment; navigate does not update it.
	 */
	private ActivityFragment mActiveFragment = ActivityFragment.summary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		
		// The launching intent must carry a "name" extra, the key the unit is looked up by.
		String unit_name = getIntent().getExtras().getString("name");
		setTitle("UNIT");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mUnit = JalvilixApplication.getInstance().getJalvilixUser().getUnitByName(unit_name);

		// Do first navigation to summary fragment
		if (findViewById(R.id.fragment_container) != null) {
			// On recreation the fragment manager restores the fragment already in the container,
			// so adding a new summary here would put a second one on top.
			if (savedInstanceState != null) { return; }
			UnitSummaryFragment firstFragment = new UnitSummaryFragment();
			
			// The first summary is added without a back stack entry, so Back from it leaves the
			// activity.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, firstFragment).commit();
		}
	}

	public Unit getUnit()
	{ return mUnit; }

	/**
	 * Each call builds a new fragment and replaces the container's contents. Summary uses the
	 * close transition and adds no back stack entry; the other three use the open transition and
	 * add one, so Back returns to the fragment that was showing before.
	 */
	public void navigate(ActivityFragment frag)
	{
		if (frag == ActivityFragment.summary) {
			UnitSummaryFragment summaryFragment = new UnitSummaryFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, summaryFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
		} else if (frag == ActivityFragment.info) {
			UnitInfoFragment infoFragment = new UnitInfoFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, infoFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
		} else if (frag == ActivityFragment.connection) {
			UnitConnectionSettingsFragment connFragment = new UnitConnectionSettingsFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, connFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
		} else if (frag == ActivityFragment.account) {
			UnitAccountSettingsFragment accountFragment = new UnitAccountSettingsFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, accountFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
		}
	}
	
	/**
	 * Fragments of any other type leave the recorded value unchanged.
	 */
	public void setActiveFragment(Fragment frag)
	{
		if (frag instanceof UnitSummaryFragment)
			mActiveFragment = ActivityFragment.summary;
		else if (frag instanceof UnitInfoFragment)
			mActiveFragment = ActivityFragment.info;
		else if (frag instanceof UnitConnectionSettingsFragment)
			mActiveFragment = ActivityFragment.connection;
		else if (frag instanceof UnitAccountSettingsFragment)
			mActiveFragment = ActivityFragment.account;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.unit, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up from the summary leaves this activity for its parent in the same task.
				if (mActiveFragment == ActivityFragment.summary) {
					NavUtils.navigateUpFromSameTask(this);
				} else if (mActiveFragment == ActivityFragment.info || mActiveFragment == ActivityFragment.connection || mActiveFragment == ActivityFragment.account) {
					// Pops the entry the detail fragment pushed, then replaces the container with
					// a new summary that has no back stack entry of its own.
					getSupportFragmentManager().popBackStack();
					navigate(ActivityFragment.summary);
				}
				return true;
			default:
				// Other menu items fall through to the framework's default handling.
				return super.onOptionsItemSelected(item);
		}
	}
}
