/*
 * Shows a landscape screen holding a GraphFragment, which receives the launching intent's extras,
 * and reacts to session events from SessionManager. The activity registers as a logout listener in
 * onCreate and unregisters in onDestroy. A lost connection or an expired session sets
 * Connexoon.isExpired, and onResume then sends the user to the splash activity in a fresh task.
 * Back presses go first to a single static listener slot, which onDestroy clears.
 */
package com.lorvivik.connexoon.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.listeners.SessionManagerListener;
import com.drarefen.epos.manager.SessionManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.graph.GraphFragment;

public class ConnexoonLandscapeActivity extends ConnexoonActivity implements SessionManagerListener {

	public static final String TAG = ConnexoonLandscapeActivity.class
			.getSimpleName();
	
	private Fragment mFragment;

	private boolean isDestroyByUser = false;
	
	/**
	 * The splash class is read from the static ConnexoonHouseActivity.mSplashActivity field.
	 */
	protected Intent getSplashActivityIntent() {
		return new Intent(this,
				ConnexoonHouseActivity.mSplashActivity);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_landscape);

		Bundle bundle = getIntent().getExtras();
		mFragment = new GraphFragment();
		mFragment.setArguments(bundle);
		// The fragment is only added on first creation, because after a recreation the fragment
		// manager restores the earlier fragment itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.container, mFragment).commit();
		}

		

		// Register for logout.
		SessionManager.getInstance().registerLogoutListener(this);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
				
	}
	 
	@Override
	protected void onStop() {
		super.onStop();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Clears the static back listener so it does not stay attached after this instance is
		// gone.
		mListeners = null;
		
		// Unregister for logout
		SessionManager
		.getInstance()
		.unregisterLogoutListener(this);
		
		if (isDestroyByUser) {
			Connexoon.clearManagers();
		}
		isDestroyByUser = false;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		
		EPOSAgent.appIsInBackground();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Connexoon.isExpired){
			Intent intent = getSplashActivityIntent();
			// These flags start a new task and clear the old one, so Back cannot return to the
			// expired screen.
			intent
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}else{
			Log.i(TAG, "onResume");
			EPOSAgent.appIsInForeground();
		}	
		
	}
	
	

	@Override
	public void onBackPressed() {
		if(!notifyOnBackPressed()){
			super.onBackPressed();
		}
	}

	/**
	 * There is only one slot, so registering a listener replaces the previous one, and
	 * unregisterListener ignores its argument and clears whatever is set.
	 */
	public static ConnexoonHouseActivity.onActivityBackListener mListeners = null;
	
	public static void registerListener(ConnexoonHouseActivity.onActivityBackListener l) {
		mListeners = l;
	}

	public static void unregisterListener(ConnexoonHouseActivity.onActivityBackListener l) {
		mListeners = null;
	}

	/**
	 * Returns true only when a listener is set and it consumes the press; otherwise the default
	 * back handling runs.
	 */
	public static boolean notifyOnBackPressed() {
		if (mListeners != null) {
			return mListeners.onBackPressed();
		} else
			return false;
	}

	@Override
	public void onConnectionStateChanged(SessionManager.InternetConnectionState connection) {
		// Only a lost connection is handled; every other state is ignored.
		if(connection == SessionManager.InternetConnectionState.CONNECTION_NOT_AVAILABLE) {
			Toast.makeText(this, getString(R.string.cantconnectkey), Toast.LENGTH_LONG).show();
			Connexoon.isExpired = true;
			Intent intent = getSplashActivityIntent();
			intent
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onServerStateChanged(SessionManager.ServerConnectionState connection) {
		
		
	}
	@Override
	public void sessionExpired() {
		// Setting the flag makes any later onResume redirect to the splash screen before logout
		// starts and this screen closes.
		Connexoon.isExpired = true;
		SessionManager
				.getInstance()
				.unregisterLogoutListener(this);
		SessionManager.getInstance().startLogout();
		Log.i(TAG, "logout");
		finish();
	}

	@Override
	public void userIsLoggedOut(boolean isLogoutSuccessful) {
		
	}
	
	@Override
	public void userReloged() {
		
	}

}
