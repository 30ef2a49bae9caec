/*
 * Base class for screens hosted in ConnexoonHouseActivity. It forces portrait orientation and
 * receives the activity's back-press callbacks only while resumed. It also provides helpers for
 * fragment transactions on content_frame, back-stack pops, drawer locking, a progress dialog,
 * hiding the keyboard and view visibility. An optional overlay view, set with setSandBoxLayout, is
 * shown or hidden from the current gateway's alive state: once through syncSandBox and again on
 * every gateway event.
 */
package com.lorvivik.connexoon.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.utils.AnimationUtils;

public class ConnexoonFragment extends Fragment implements ConnexoonHouseActivity.onActivityBackListener, GatewayManagerListener
{
	public static final String KEY_SCENARIO_POSITION = "scenarioxyzposition";
	/**
	 * This loads when the class is first used and reads Connexoon.CONTEXT, so that context must be
	 * set before any subclass is touched.
	 */
	public static final Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);
	private Dialog mProgressDial;
	private View mSandboxLayout;
	
	protected Handler handler= new Handler();
	/**
	 * Pops the top back-stack entry at once. Any exception, including the one raised when
	 * getSupport returns null, is printed and not rethrown.
	 */
	protected View.OnClickListener mBackClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				getSupport().popBackStackImmediate();
			}
			catch(Exception _e)
			{
				_e.printStackTrace();
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Logs each created fragment's class name under one tag, so the stack can be followed in
        // logcat.
        Log.d("FragmentStack", "OnCreate "+getClass().getSimpleName());
    }

	// Registers this fragment for back-press callbacks of the house activity
	private void attachClick()
	{
		if (!(getActivity() instanceof ConnexoonHouseActivity))
		{
			return;
		}
		if ((ConnexoonHouseActivity) getActivity() != null)
		{
			ConnexoonHouseActivity.registerListener(this);
		}
	}

	private void detachClick()
	{
		if (!(getActivity() instanceof ConnexoonHouseActivity))
		{
			return;
		}
		if ((ConnexoonHouseActivity) getActivity() != null)
		{
			ConnexoonHouseActivity.unregisterListener(this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		detachClick();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		attachClick();
	}
    
    /**
     * Returns null when the host is not a ConnexoonHouseActivity (the cast fails) or when the
     * fragment is detached. Both exceptions are printed and swallowed.
     */
    protected FragmentManager getSupport()
    {
        FragmentManager fragmentManager = null;
		try 
		{
			ConnexoonHouseActivity activity = (ConnexoonHouseActivity)getActivity();
			fragmentManager = activity.getSupportFragmentManager();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
        return fragmentManager;
    }

    /**
     * A null entry name on the back stack makes the transaction undoable with a plain pop.
     */
    public void replaceFragment(Fragment _fragment, boolean _addToBackStack)
    {
        FragmentTransaction transaction = getSupport().beginTransaction();
        transaction.replace(R.id.content_frame, _fragment);
        if (_addToBackStack)
        {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

	/**
	 * If the host manager is null, this falls back to the manager of the incoming fragment. If
	 * that is null too, it shows a toast, logs an error and commits nothing.
	 */
	public void replaceFragment(Fragment _fragment, boolean _addToBackStack, FragmentAnimationHelper.FragmentAnimation _type)
	{
		FragmentManager fragmentManager = getSupport();
		if (fragmentManager == null)
		{
			fragmentManager = _fragment.getFragmentManager();
			if (fragmentManager == null)
			{
				Toast.makeText(Connexoon.CONTEXT, "error", Toast.LENGTH_SHORT).show();
				Log.e("connexoon fragment", " fragment manager null" );
				return;
			}
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		FragmentAnimationHelper.setAnimationForType(_type, transaction);
		transaction.replace(R.id.content_frame, _fragment);
		if (_addToBackStack)
		{
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

    /**
     * Unlike replace, add keeps the current fragment in the container under the new one.
     */
    public void addFragment(Fragment _fragment, boolean _addToBackStack)
    {
        FragmentTransaction transaction = getSupport().beginTransaction();
        transaction.add(R.id.content_frame, _fragment);
        if (_addToBackStack)
        {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

	public void addFragment(Fragment _fragment, boolean _addToBackStack, FragmentAnimationHelper.FragmentAnimation _type)
	{
		FragmentManager fragmentManager = getSupport();
		if (fragmentManager == null)
		{
			fragmentManager = _fragment.getFragmentManager();
			if (fragmentManager == null)
			{
				Toast.makeText(Connexoon.CONTEXT, "error", Toast.LENGTH_SHORT).show();
				Log.e("connexoon fragment", " fragment manager null" );
				return;
			}
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		FragmentAnimationHelper.setAnimationForType(_type, transaction);
		transaction.add(R.id.content_frame, _fragment);
		if (_addToBackStack)
		{
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

    @Override
    public boolean onBackPressed()
    {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return false;
    }
    
    public void onClick(View.OnClickListener _listener, View... _views )
    {
    	for (View v : _views )
    	{
    		v.setOnClickListener(_listener);
    	}
    }
    
    public int getColor(int _resId)
    {
    	return Connexoon.getColor(Connexoon.CONTEXT, _resId);
    }

    /**
     * Each pop runs synchronously, so after the loop the stack is already shorter by up to _number
     * entries. Zero or a negative count does nothing.
     */
    public void popAllImmediate(int _number)
    {
        FragmentManager supportFM = getSupport();
        if(supportFM == null)
        {
            return;
        }
        for(int i=0; i<_number; i++)
        {
            supportFM.popBackStackImmediate();
        }
    }

    /**
     * These pops are only queued and run later on the main thread, so the stack is unchanged when
     * this returns.
     */
    public void popAll(int _number)
    {
        FragmentManager supportFM = getSupport();
        if(supportFM == null)
        {
            return;
        }
        for(int i=0; i<_number;i++)
        {
            supportFM.popBackStack();
        }
    }

    /**
     * Being static and using the app context, this works even when the fragment has no attached
     * activity.
     */
    public static String getStringFromRes(int _resId)
    {
        return Connexoon.CONTEXT.getResources().getString(_resId);
    }

	public void lockMenu()
	{
		try
		{
			((ConnexoonHouseActivity)getActivity()).setDrawerLock();
		}
		catch(Exception _e)
		{
			_e.printStackTrace();
		}
	}
	
	public void unlockMenu()
	{
		try
		{
			((ConnexoonHouseActivity)getActivity()).setDrawerUnlock();
		}
		catch(Exception _e)
		{
			_e.printStackTrace();
		}
	}
	

	@Override
	public void onDestroyView()
	{
		// This runs before super, while getView still returns the view whose window token is
		// needed.
		hideKeyboad();
		super.onDestroyView();
	}
	
	public void hideKeyboad()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	public Dialog getProgressDialog()
	{
		return mProgressDial;
	}

	public void dismissProgressDialog()
	{
		if (mProgressDial != null)
		{
			mProgressDial.dismiss();
		}
	}
	
	/**
	 * The dialog is built but not shown, so the caller must call show(). It cannot be cancelled by
	 * the user, so it must be closed through dismissProgressDialog.
	 */
	public Dialog showProgress(Context _context)
	{
		mProgressDial = new Dialog(_context);
		mProgressDial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mProgressDial.setContentView(R.layout.dial_prog);
		mProgressDial.setCancelable(false);
		return mProgressDial;
	}

	public void hideKeyboard(View _view)
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
	
	
	protected void visible(View _view)
	{
		if (_view==null){ return;}
		_view.setVisibility(View.VISIBLE);
	}
	
	protected void invisible(View _view)
	{
		if (_view==null){ return;}
		_view.setVisibility(View.INVISIBLE);
	}
	
	protected void gone(View _view)
	{
		if (_view==null){ return;}
		_view.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike TextUtils.isEmpty, null gives false here. For example, null gives false and "" gives
	 * true.
	 */
	protected static boolean isStringEmpty(String _str)
	{
		if (_str == null) {return false;}
		return TextUtils.isEmpty(_str);
	}


	public void setSandBoxLayout(View sandBoxLayout)
	{
		this.mSandboxLayout = sandBoxLayout;
	}

	/**
	 * With no overlay set, this returns true and changes nothing. With no current gateway, it
	 * returns false and leaves the overlay as is. Otherwise it returns the gateway's alive flag
	 * and hides the overlay when alive, showing it when not.
	 */
	public boolean syncSandBox()
	{
		Gateway currentGateWay = GatewayManager.getInstance().getCurrentGateWay();
		boolean isSandbox = false;
		if (currentGateWay != null && mSandboxLayout != null)
		{
			isSandbox = currentGateWay.isAlive();
			mSandboxLayout.setVisibility(isSandbox ? View.GONE: View.VISIBLE);

		}
		else if (mSandboxLayout == null)
		{
			return true;
		}
		return isSandbox == true;
	}

	/**
	 * This Handler is bound to the looper of the thread that built the fragment, so the posted
	 * update runs there and not on the thread that raised the event.
	 */
	private Handler nHandler = new Handler();
	@Override
	public void onGatewayEvent()
	{
		if (nHandler != null)
		{
			nHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Gateway currentGateWay = GatewayManager.getInstance().getCurrentGateWay();
					if (currentGateWay != null && mSandboxLayout != null)
					{
						// This repeats the visibility rule of syncSandBox, but without a return
						// value and without touching anything when the overlay or gateway is
						// missing.
						boolean isSandbox = currentGateWay.isAlive();
						mSandboxLayout.setVisibility(isSandbox ? View.GONE: View.VISIBLE);

					}
				}
			});
		}
	}

	/**
	 * Sync failures are ignored, so the overlay keeps its last state.
	 */
	@Override
	public void onGatewaySyncFailedEvent()
	{

	}
}
