/*
 * Shows the account screen: the user's title, name and address, the current gateway id as the PIN,
 * and an update link when the box has an update pending. onActivityCreated fills every view once,
 * in a fixed order, after the views are inflated. The screen locks the navigation drawer while it
 * exists and unlocks it in onDestroy.
 */
package com.lorvivik.connexoon.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.EndUser;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.models.UserLocation;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.UpdateInfoActivity;
import com.lorvivik.connexoon.activities.UpdateSpinnerActivity;
import com.lorvivik.drarefen.BoxUpdateManager;

public class AccountFragment extends ConnexoonFragment
{
	private TextView mAccName;
	private TextView mPin;
	private View mSandboxLayout;
	private TextView mUpdate;
	private View mSeperatorUpdate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_account, container, false);

		mAccName = (TextView) view.findViewById(R.id.accountName);
		mPin = (TextView) view.findViewById(R.id.account_txt_pin);
		mUpdate = (TextView) view.findViewById(R.id.account_txt_update);
		mSeperatorUpdate = view.findViewById(R.id.seperator_update);
		mSandboxLayout = view.findViewById(R.id.gateway_disable_block_view);

		view.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);

		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The matching unlockMenu is in onDestroy, so the drawer stays locked for the fragment's
		// whole life, not just while it is visible.
		lockMenu();
		// This must run before syncSandBox. syncSandBox returns early, touching nothing, while the
		// stored overlay is null.
		setSandBoxLayout(mSandboxLayout);
		syncSandBox();
		setNameAndAddress();
		setPin();
		setBoxUpdate();
	}
	
	
	private void setNameAndAddress()
	{
		EndUser endUser = AccountManager.getInstance().getEndUser();
		
		if (endUser == null)
		{
			mAccName.setText("");
			return;
		}
		// The title label is found by building a resource name at runtime. A title value X looks
		// up the string resource "tahoma_view_account_account_js_titles_X" in the app package.
		String stringLabel = "tahoma_view_account_account_js_titles_" + endUser.getTitle();
		int id = Connexoon.CONTEXT.getResources().getIdentifier(stringLabel, "string", Connexoon.CONTEXT.getPackageName());
		String strTitle = getStringFromRes(id) + " ";
		strTitle += endUser.getFirstName() + " ";
		// The "\n \n" separators leave a blank line between the name and the address lines.
		strTitle += endUser.getLastName() + "\n \n";
		UserLocation currentUserLocation = EPSetupManager.getInstance().getCurrentUserLocation();
		// Without a current location, only the title and name are shown.
		if (currentUserLocation != null)
		{
			strTitle += currentUserLocation.getAddress() + "\n \n";
			strTitle += currentUserLocation.getPostalCode() + " " + currentUserLocation.getCity();
		}
		mAccName.setText(strTitle);
	}


	private void setBoxUpdate()
	{
		// The link stays only when the app is online and the box reports a popup state other than
		// NO_POPUP. Otherwise both the link and its separator are removed, so no empty divider is
		// left behind.
		if (!EPOSAgent.isOffLine() && BoxUpdateManager.getInstance().showUpdatePopup() != BoxUpdateManager.UpdatePopup.NO_POPUP)
		{
			mUpdate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					goToUpdate();
				}
			});
		}
		else
		{
			mUpdate.setVisibility(View.GONE);
			mSeperatorUpdate.setVisibility(View.GONE);
		}
	}

	private void goToUpdate()
	{
		// The same condition is checked again on click, because the connection or update state can
		// change after the screen was built.
		if (!EPOSAgent.isOffLine() && BoxUpdateManager.getInstance().showUpdatePopup() != BoxUpdateManager.UpdatePopup.NO_POPUP)
		{
			Intent intent;
			// The INFO state opens UpdateInfoActivity. Any other popup state opens
			// UpdateSpinnerActivity.
			if (BoxUpdateManager.getInstance().showUpdatePopup() == BoxUpdateManager.UpdatePopup.INFO)
			{
				intent = new Intent(getActivity(), UpdateInfoActivity.class);
			}
			else
			{
				intent = new Intent(getActivity(), UpdateSpinnerActivity.class);
			}
			startActivity(intent);
		}
	}


	@Override
    public void onDestroy()
	{
		// This undoes the lockMenu call made in onActivityCreated. It runs before super so the
		// activity is still reachable.
		unlockMenu();
		super.onDestroy();
    }

	private void setPin()
	{
		// The prefix is written first, so with no current gateway the label still reads "PIN : "
		// instead of keeping stale text.
		mPin.setText("PIN : ");
		Gateway currentGateWay = GatewayManager.getInstance().getCurrentGateWay();
		if (currentGateWay == null)
		{
			return;
		}
		String gatewayId = currentGateWay.getGateWayId();
		mPin.setText("PIN : " +  gatewayId);
	}

}
