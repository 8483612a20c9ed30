package at.sydeto.android.startscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import at.sydeto.android.R;
import at.sydeto.android.analytics.SydetoGASessionManager;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;

/**
 * the specific splash screen for this app.
 * 
 */

public class SydetoStartScreen extends Activity {
	
	/**
	 * Time in milliseconds the splash stays up before moving on without a touch.
	 */
	private static final long SHOW_IMAGE_TIME = 1000L;
	
	private Handler mHandler = new Handler();
	private Runnable mProceeder = new Runnable() {
		
		@Override
		public void run() {
			proceed();
		}
	};

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		
		setContentView(R.layout.sydeto__startscreen);
		
		// Paired with the decrement in onDestroy, so each splash instance counts once while it
		// exists.
		SydetoGASessionManager.getInstance().incrementActivityCount();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted on each resume, so the delay restarts every time the screen comes back into view.
		mHandler.postDelayed(mProceeder, SHOW_IMAGE_TIME);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending callback keeps the next screen from starting while the splash is
		// paused.
		mHandler.removeCallbacks(mProceeder);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SydetoGASessionManager.getInstance().decrementActivityCount();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch skips the remaining delay and opens the main screen at once, on lifting the finger
		// only, so a tap's several events open it once.
		if( event.getAction() == MotionEvent.ACTION_UP ) {
			proceed();
		}
		return true;
	}
	
	private void proceed() {
		Intent i = new Intent(this, SydetoAppDrawerActivity.class);
		startActivity(i);
	}
}
