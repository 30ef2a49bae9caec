/*
 * Lets the user decide, for each local check, whether it is switched on and which of its two
 * options applies, then sends those choices off to be synced. onActivityCreated copies the checks
 * from LocalConditionGroupManager into data and attaches MyAdapter. MyAdapter copies the same
 * SLCheck objects into adapterData and works out each row's on/off and option flags from its
 * stored conditions. Row clicks write straight onto those objects. OK checks the condition group
 * limit, passes adapterData to syncTrigger, and leaves the screen when the sync reports it is
 * done.
 */
package com.lorvivik.connexoon.conditionGroups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarefen.epos.manager.ConditionGroupManager;
import com.drarefen.epos.models.ConditionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment where user can craft a condition/if.
 */
public class ConditionGroupFragment extends ConnexoonFragment implements
		OnClickListener {

	public static String TAG = ConditionGroupFragment.class.getSimpleName();

	/**
	 * Checks loaded from LocalConditionGroupManager; MyAdapter copies their references, not the
	 * objects, into adapterData.
	 */
	private List<SLCheck> data = new ArrayList<SLCheck>();

	/**
	 * The list the rows display and the sync sends; the row click handlers change its elements in
	 * place.
	 */
	private List<SLCheck> adapterData = new ArrayList<SLCheck>();

	/**
	 * Drawable for the chosen option. It is static and reassigned in onActivityCreated from
	 * Connexoon.APP_TYPE, so the screen opened last decides it for every instance.
	 */
	protected static int SELECTED = R.drawable.sl_icon_pix_red;

	public static int NOT_SELECTED = R.drawable.sl_common_button;

	/**
	 * Set when OK starts a sync and cleared only in onDestroyView.
	 */
	private boolean syncStarted = false;

	private LayoutInflater mInflator;

	private RelativeLayout mTitleLayout;

	private ListView mList;
	
	private TextView mOk;

	/**
	 * Loaded once when the class is initialised, so Connexoon.CONTEXT must already be set by then;
	 * every option image shares this one animation.
	 */
	private static final Animation anim_scale = AnimationUtils.loadAnimation(
			Connexoon.CONTEXT, R.anim.anim_scale_ifthen);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_conditiongroup,
				container, false);

		mTitleLayout = (RelativeLayout)v.findViewById(R.id.title_layout);
		mList = (ListView)v.findViewById(R.id.list_condition);
		mOk = (TextView)v.findViewById(R.id.txt_ok);
		v.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
		
		return v;
	}

	@Override
	public boolean onBackPressed() {
		// Returns true from the moment OK starts a sync until the view is destroyed.
		return syncStarted;
	}
	
	public class MyAdapter extends BaseAdapter {

		public MyAdapter() {
			super();
			setUp();
		}

		/**
		 * Rebuilds adapterData from data and sets each check's flags. A check with conditions is
		 * switched on. Its first option is chosen when the first condition's state value and
		 * operator name match the stateValue and operator of its first values map, or, if it has
		 * no values, match stateValues[0] and the first default condition's operator. A mismatch
		 * in either selects the second option. A check with no conditions is switched off with the
		 * first option chosen.
		 */
		private void setUp() {
			adapterData.clear();
			adapterData.addAll(data);

			if (adapterData == null) {
				adapterData = new ArrayList<SLCheck>();
			}
			for (SLCheck check : adapterData) {
				if (check.getConditions() != null) {
					check.setActivated(true);
					if (check.getValues() != null
							&& check.getValues().size() > 0) {
						HashMap<String, String> map = check
								.getValues().get(0);
						if (map.get("stateValue").equals(
								check.getConditions()
										.get(0).getStateValue())
								&& map.get("operator").equals(
										check
												.getConditions().get(0)
												.getOperatorName())) {
							check.setFirstOption(true);
						} else {
							check.setFirstOption(false);
						}
					} else {
						if (check.getConditions()
								.get(0).getStateValue().equals(
								check.getStateValues()[0])
								&& check
										.getConditions().get(0)
										.getOperatorName().equals(
												check
														.getDefaultConditions()
														.get(0)
														.getOperatorName())) {
							check.setFirstOption(true);
						} else {
							check.setFirstOption(false);
						}
					}
				} else {
					check.setActivated(false);
					check.setFirstOption(true);
				}
			}
		}

		@Override
		public int getCount() {
			return adapterData.size();
		}

		@Override
		public SLCheck getItem(int position) {
			return adapterData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reruns setUp before refreshing, so every refresh recopies data and recomputes the
		 * activated and first-option flags from the conditions, replacing any flags set by clicks.
		 */
		@Override
		public void notifyDataSetChanged() {
			setUp();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled, so each bind sets all visibility, image and checked state again
			// and installs new listeners tied to this position.
			if (view == null) {
				view = mInflator.inflate(R.layout.list_item_test, parent, false);
			}

			final LinearLayout cg1_layout = (LinearLayout) view
					.findViewById(R.id.cg1_optionlayout);
			final TextView cg1_title = (TextView) view
					.findViewById(R.id.cgtitle1);
			final ToggleButton cg1_toggle = (ToggleButton) view
					.findViewById(R.id.cgtoggle1);
			final TextView cg1_option1title = (TextView) view
					.findViewById(R.id.csoptiontext1);
			final TextView cg1_option2title = (TextView) view
					.findViewById(R.id.csoptiontext2);
			final ImageView cg1_option1img = (ImageView) view
					.findViewById(R.id.csoption1);
			final ImageView cg1_option2img = (ImageView) view
					.findViewById(R.id.csoption2);

			final SLCheck check = adapterData.get(position);
			cg1_title.setText(check.getLabelRes());

			// A check without a second label shows only the first option; INVISIBLE keeps the
			// space the second option would take in the row.
			if (check.getOptionLabel()[1] == null) {
				cg1_option2title.setVisibility(View.INVISIBLE);
				cg1_option2img.setVisibility(View.INVISIBLE);
			} else {
				cg1_option2title.setVisibility(View.VISIBLE);
				cg1_option2img.setVisibility(View.VISIBLE);
			}
			cg1_option1title.setText(check.getOptionLabel()[0] + " ?");
			cg1_option2title.setText(check.getOptionLabel()[1] + " ?");

			if (check.isFirstOption()) {
				cg1_option1img.setImageResource(SELECTED);
				cg1_option2img.setImageResource(NOT_SELECTED);
			} else {
				cg1_option2img.setImageResource(SELECTED);
				cg1_option1img.setImageResource(NOT_SELECTED);
			}

			if (check.isActivated()) {
				cg1_toggle.setChecked(true);
				cg1_layout.setVisibility(View.VISIBLE);
			} else {
				cg1_toggle.setChecked(false);
				cg1_layout.setVisibility(View.GONE);
			}

			// The toggle only flips the check's activated flag and shows or hides its options;
			// nothing is sent until OK is pressed.
			cg1_toggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (cg1_toggle.isChecked()) {
						adapterData.get(position).setActivated(true);
						cg1_layout.setVisibility(View.VISIBLE);
					} else {
						adapterData.get(position).setActivated(false);
						cg1_layout.setVisibility(View.GONE);
					}
				}
			});

			// Choosing an option updates both images directly instead of rebinding the row, then
			// records the choice on the check.
			cg1_option1img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cg1_option1img.setImageResource(SELECTED);
					cg1_option1img.startAnimation(anim_scale);
					cg1_option2img.setImageResource(NOT_SELECTED);
					adapterData.get(position).setFirstOption(true);
				}
			});

			cg1_option2img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cg1_option2img.setImageResource(SELECTED);
					cg1_option2img.startAnimation(anim_scale);
					cg1_option1img.setImageResource(NOT_SELECTED);
					adapterData.get(position).setFirstOption(false);
				}
			});

			return view;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lockMenu();

		// Must be set before the adapter is attached, because getView inflates every row with it.
		mInflator = (LayoutInflater) Connexoon.CONTEXT
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mTitleLayout.setBackgroundColor(Connexoon.APP_COLOR);
		
		// Any other APP_TYPE leaves SELECTED unchanged, which is the red drawable if no earlier
		// screen changed it.
		switch (Connexoon.APP_TYPE) {
		case ACCESS:
			SELECTED = R.drawable.sl_icon_pix_red;
			break;
		case TERRACE:
			SELECTED = R.drawable.sl_icon_pix_green;
			break;
		case WINDOW:
			SELECTED = R.drawable.sl_icon_pix_orange;
			break;
		default:
			break;
		}

		mOk.setOnClickListener(this);

		// data is filled before MyAdapter is built because the adapter's constructor copies data
		// into adapterData.
		data.clear();
		data.addAll(LocalConditionGroupManager.getInstance().getAllConditions());

		mList.setAdapter(new MyAdapter());

	}

	@Override
	public void onDestroyView() {
		syncStarted = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Releases the menu locked in onActivityCreated.
		unlockMenu();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.txt_ok) {

			List<ConditionGroup> cgs = ConditionGroupManager
					.getInstance().getConditions();
			// When ConditionGroupManager already holds 40 or more condition groups, the sync is
			// refused with a dialog; a null list counts as under the limit.
			if (cgs != null && cgs.size() >= 40) {
				showMaxReachedDialog();
			} else {
				showProgress(getActivity()).show();
				syncStarted = true;
				// The progress dialog and syncStarted stay in place until onSyncDone. If the
				// fragment is not visible by then, the dialog is not dismissed here and the back
				// stack is not popped.
				LocalConditionGroupManager.getInstance().syncTrigger(
						adapterData,
						new LocalConditionGroupManager.ConditionGroupSyncListener() {

							@Override
							public void onSyncDone() {
								if (isVisible()) {
									if (getProgressDialog() != null) {
										getProgressDialog().dismiss();
									}
									getSupport().popBackStackImmediate();
								}
							}
						});
			}
		}
	}

	private void showMaxReachedDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only through its OK button, which cancels it.
		alert.setCancelable(false);
		alert.setMessage(R.string.connexoon_common_check_alert_limit)
				.setPositiveButton(R.string.tahoma_common_js_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();
							}
						});
		alert.create().show();
	}

}
