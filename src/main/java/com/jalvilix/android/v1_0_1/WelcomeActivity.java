/*
 * Runs the welcome screen: a four-page fragment pager that a timer advances on its own, page dots
 * that follow the selected page, a looping background video behind a progress dialog, and two
 * buttons that open LoginActivity, one with demo login extras. The timer runs on its own thread
 * and posts each page change through m_Handler to the main thread. m_CurrentPage is shared by that
 * posted code, the page-change listener and the next button. The timer is cancelled in onDestroy,
 * and both buttons finish this activity after starting login.
 */
package com.jalvilix.android.v1_0_1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalvilix.android.fragments.WelcomeFragmentA;
import com.jalvilix.android.fragments.WelcomeFragmentB;
import com.jalvilix.android.fragments.WelcomeFragmentC;
import com.jalvilix.android.fragments.WelcomeFragmentD;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends FragmentActivity {

	// View Pager
	ViewPager m_ViewPager = null;
	// Count of number of pages
	int m_NumPages = 4;
	/**
	 * Computed once at construction: 4 pages give index 3. The dots array is sized by m_NumPages,
	 * and the getItem cases are written for four pages.
	 */
	int m_NdxLastPage = m_NumPages - 1;
	/**
	 * Index of the page last selected or about to be shown; the timer, the page listener and the
	 * next button all read or write it on the main thread.
	 */
	int m_CurrentPage = 0;
	// Track whether this is first install or not
	private static boolean firstInstall = true;
	public static View viewb;
	// Dots are for pager
	ImageView[] dots = new ImageView[m_NumPages];

	private Timer m_timer;
	private TimerTask m_TimerAsyncTask;
	private int mUpdateRefreshTime = 5;
	private final Handler m_Handler = new Handler();

    private MediaController mediaControls;
    private VideoView myVideoView;
    private ProgressDialog progressDialog;
    private int position = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_welcome);
		m_ViewPager = (ViewPager) findViewById(R.id.welcomePager);
		m_ViewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));

		// Timer Code to auto scroll pager
		m_timer = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts the page change to
		// m_Handler, created on the main thread where views may be touched.
		m_TimerAsyncTask = new TimerTask() {
			
			@Override
			public void run() {
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// A counter equal to m_NumPages (4) is reset to 0 first; the
							// post-increment then passes the current index and leaves the next one
							// stored, so the pager is never asked for an index past 3.
							if(m_CurrentPage == m_NumPages) { m_CurrentPage = 0; }
							m_ViewPager.setCurrentItem(m_CurrentPage++, true);
						} catch (Exception e) { }
					}});
			}
		};

		// First tick after 500 ms, then one every 2500 ms.
		m_timer.schedule(m_TimerAsyncTask, 500, 2500);
		
		Button try_button = (Button) findViewById(R.id.try_button);
		try_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				LoginDemo();
			}
		});


		Button login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				login();
			}
		});

        dots[0] = (ImageView) findViewById(R.id.dot_image_1);
        dots[1] = (ImageView) findViewById(R.id.dot_image_2);
        dots[2] = (ImageView) findViewById(R.id.dot_image_3);
        dots[3] = (ImageView) findViewById(R.id.dot_image_4);

		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The dot lit for the previous selection; it is null until the first selection, when
            // dots[0] is taken as the previous one.
            ImageView lastDotImage;
			@Override
			public void onPageScrollStateChanged(int state) { }
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageSelected(int position) {
				m_CurrentPage = position;
                if (position >= 0 || position < m_NumPages)
                    dots[position].setImageResource(R.drawable.ic_dot_white);
                if (lastDotImage == null)
                    lastDotImage = dots[0];
                // The previous dot is set dark, and the current one is remembered for the next
                // selection.
                lastDotImage.setImageResource(R.drawable.ic_dot_dark);
                lastDotImage = dots[position];
			}
		});
		
		ImageButton next_button = (ImageButton) findViewById(R.id.next_button);
		next_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Next stops at the last page, index 3, while the timer wraps back to 0.
				if (m_CurrentPage < m_NdxLastPage)
					m_ViewPager.setCurrentItem(m_CurrentPage + 1);
			}
		});


        if (mediaControls == null) {
            mediaControls = new MediaController(WelcomeActivity.this);
        }

        myVideoView = (VideoView) findViewById(R.id.video_background);

        // The dialog cannot be cancelled and stays up until the video is prepared or fails, where
        // onPrepared or onError dismisses it.
        progressDialog = new ProgressDialog(WelcomeActivity.this);
        progressDialog.setTitle("");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            // The video is a raw resource, addressed by an android.resource URI built from the
            // package name and the resource id.
            myVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.clean));
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping keeps the background playing without end.
                mediaPlayer.setLooping(true);
                Log.d("com.jalvilix.android", "JD: Dismiss progress dialog");
                progressDialog.dismiss();
                if (position == 0)
                {
                    Log.d("com.jalvilix.android", "JD: Position == 0, start playing");
                    myVideoView.start();
                }else
                {
                    Log.d("com.jalvilix.android", "JD: Position != 0, play regardless");
                    myVideoView.start();
                }
            }
        });

        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The screen goes on without its background video
                progressDialog.dismiss();
                // Returning true marks the error as handled, so the VideoView does not go on to
                // call the completion listener.
                return true;
            }
        });

        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("com.jalvilix.android", "JD: MyvideoView.oncompletelistener called");
            }
        });

    }

	/**
	 * Returns the static flag, which stays true in this process until login() has run.
	 */
	public static boolean isFistInstall() {
        return firstInstall;
    }

  private void login() {
    Log.d("com.jalvilix.android", "JD: LoginNormal says:: Starting Intent, putting any extras");
        // Only the normal login path clears the flag; the demo path leaves it true.
        firstInstall = false;
        Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
        Bundle b = new Bundle();
        // Normal login passes only IsDemo false, while the demo path adds username and password
        // extras as well.
        b.putBoolean("IsDemo", false);
        i.putExtras(b);
        startActivity(i);
        // Finishing removes the welcome screen from the back stack, so Back from login does not
        // return here.
        finish();
  }
  
  private void LoginDemo() {
	  Log.d("com.jalvilix.android", "JD: LoginDemo says:: Starting Intent, putting extras");
      Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
      Bundle b = new Bundle();
      b.putString("DemoUsername", "demouser");
      b.putString("DemoPassword", "DEMO_PASSWORD");
      b.putBoolean("IsDemo", true);
      i.putExtras(b); // Put demo login info into intent bundle to move forward
      startActivity(i);
      finish(); // close current Activity
  }
	
	@Override
	protected void onPause() {
		super.onPause();
		m_Handler.removeCallbacks(m_TimerAsyncTask);
	}

	@Override
	protected void onDestroy() {
		// Stops the auto-scroll timer's thread, which would otherwise keep this activity
		m_timer.cancel();
		super.onDestroy();
	}


    /**
     * The state adapter asks getItem for a new fragment each time a page has to be built, so every
     * call returns a fresh instance.
     */
    class WelcomePagerAdapter extends FragmentStatePagerAdapter {
        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Fragment CurrentFragment;
            switch (index) {
            case 0:
                CurrentFragment = new WelcomeFragmentA();
                break;
            case 1:
                CurrentFragment = new WelcomeFragmentB();
                break;
            case 2:
                CurrentFragment = new WelcomeFragmentC();
                break;
            case 3:
                CurrentFragment = new WelcomeFragmentD();
                break;
            // Any index outside 0 to 3 falls back to the first page's fragment.
            default:
                CurrentFragment = new WelcomeFragmentA();
                break;
            }
            return CurrentFragment;
        }

        @Override
        public int getCount() {
            // The same m_NumPages sizes the dots array and sets where the timer wraps.
            return m_NumPages;
        }
    }

}
