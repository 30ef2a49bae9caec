/*
 * Backs an Android list of time conditions, drawing each as a row with its label, weekdays, time
 * and an optional dusk or dawn icon, and drawing a null entry as an "add" row instead. getView
 * binds each timer row through a cached TViewHolder and wires the row's delete, edit and enable
 * buttons to the notify methods. Those methods forward to the single listener given at
 * construction. Before notifying, every button asks BoxUpdateManager whether device control is
 * blocked, and shows its alert instead of notifying when it is. Dusk and dawn rows show a signed
 * offset built by formatTimeForMinutes, while other rows show a clock time built by getTime.
 */
package com.lorvivik.connexoon_window.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.epos.models.CalendarDayActionTrigger;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.model.ElementTimeCondition;
import com.lorvivik.drarefen.BoxUpdateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TimerAdapter extends BaseAdapter {

    /**
     * Holds the rows in display order, where a null entry stands for the add row.
     */
    private List<ElementTimeCondition> mConditions = new ArrayList<ElementTimeCondition>();
    private TimerAdapterClickListener mListener = null;
    private LayoutInflater mInflator = null;
    private Context ctx;


    /**
     * Loaded once when the class loads, from the app-wide context, and shared by every adapter
     * instance and every row.
     */
    private static final Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);

    public TimerAdapter(Context context, List<ElementTimeCondition> conditions, TimerAdapterClickListener listener) {
        super();
        this.mListener = listener;
        this.mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = context;
        mConditions.clear();
        if(conditions!=null)
        {
        	 // The caller's list is kept by reference, not copied, so items the caller adds or
        	 // removes appear here once notifyDataSetChanged is called.
        	 mConditions = conditions;
        }
       else
       {
    	    // With no list given, the adapter shows exactly one row: the add row produced by this
    	    // null entry.
    	    mConditions = new ArrayList<ElementTimeCondition>();
    	    mConditions.add(null);
       }
    }


	@Override
	public int getCount() {
		return mConditions.size();

	}

	@Override
	public ElementTimeCondition getItem(int position) {
		return mConditions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		// a null item is shown as the "add" row
		if (getItem(position) == null) {
			// The add row is inflated fresh on each call and ignores convertView; its null tag
			// makes a later recycle of this view fall into the inflate branch below.
			view = mInflator.inflate(R.layout.list_item_add, parent, false);
			view.setTag(null);

			// While device control is blocked, the add row is dimmed to half opacity.
			if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
			    view.findViewById(R.id.root_layout).setAlpha(.5f);
			}

		} else {
			TViewHolder holder = null;
			// A view is reused only if it carries a TViewHolder, which means the add row's null
			// tag forces a new timer row to be inflated here.
			if (convertView == null || (convertView.getTag() == null) || convertView.getTag().equals(null)) {
				convertView = mInflator.inflate(R.layout.list_item_timer, parent, false);
				view = convertView;
				holder = new TViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TViewHolder) convertView.getTag();
			}

			final ElementTimeCondition condition = getItem(position);
			holder.mTitle.setText(condition.getLabel());
			holder.mDayMask.setText(getDayMaskDays(condition.getDayMask()));
			// Dusk and dawn triggers keep their time as a signed offset in minutes, so they get
			// the offset format and an icon; any other trigger keeps minutes since midnight and
			// shows no icon.
			if(condition.getActionTriggerType() == CalendarDayActionTrigger.TriggerType.DUSK)
			{
				holder.mTypeImage.setVisibility(View.VISIBLE);
				holder.mTime.setText(formatTimeForMinutes(condition.getTime()));
				if(condition.isEnabled())
				holder.mTypeImage.setImageResource(R.drawable.ic_timer_dusk);
				else
				{
					holder.mTypeImage.setImageResource(R.drawable.ic_timer_dusk);
					holder.mTypeImage.setColorFilter(ContextCompat.getColor(ctx, R.color.grey_light));
				}
			}
			else if(condition.getActionTriggerType() == CalendarDayActionTrigger.TriggerType.DAWN)
			{
				holder.mTypeImage.setVisibility(View.VISIBLE);
				holder.mTime.setText(formatTimeForMinutes(condition.getTime()));
				if(condition.isEnabled())
				{
					holder.mTypeImage.setImageResource(R.drawable.ic_timer_dawn);
					holder.mTypeImage.setColorFilter(ContextCompat.getColor(ctx, R.color.orange));
					}
				else
				{
					holder.mTypeImage.setImageResource(R.drawable.ic_timer_dawn);
					holder.mTypeImage.setColorFilter(ContextCompat.getColor(ctx, R.color.grey_light));
				}
			}
			else
			{
				holder.mTime.setText(getTime(condition.getTime()));
				holder.mTypeImage.setVisibility(View.GONE);
			}

			// Disabled conditions are dimmed to half opacity and show a different toggle icon.
			if (condition.isEnabled()) {
				holder.mTitle.setAlpha(1f);
				holder.mTime.setAlpha(1f);
				holder.mDayMask.setAlpha(1f);
				holder.mIcon.setImageResource(R.drawable.sl_icon_pix_orange);
			} else {
				holder.mTitle.setAlpha(0.5f);
				holder.mTime.setAlpha(0.5f);
				holder.mDayMask.setAlpha(0.5f);
				holder.mIcon.setImageResource(R.drawable.sl_common_button);
			}

			if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                holder.mAlpha.setAlpha(.5f);
            }
			
			// Listeners are set again on every bind, so a recycled row acts on the condition and
			// position it now shows, captured here as finals.
			holder.mDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The block check runs at click time rather than bind time, so a block that
                    // starts after the row was drawn still stops the action.
                    if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                        BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(ctx);
                    } else {
                        notifyDeleteClicked(position, condition);
                    }
                }
            });

			holder.mEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                        BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(ctx);
                    } else {
                        notifyEditClicked(position, condition);
                    }
                }
            });

			holder.mIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                        BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(ctx);
                    } else {
                        // The scale animation plays only when a condition is being switched on.
                        if (!condition.isEnabled()) {
                            v.startAnimation(animScale);
                        }
                        // The listener receives the requested new state, the opposite of the
                        // current one. The condition is not changed here, so the row only updates
                        // after the caller changes it and refreshes the list.
                        notifyEnableClicked(position, condition, !condition.isEnabled());
                    }
                }
            });
			view = convertView;
		}

		return view;
	}



	public interface TimerAdapterClickListener {
		void onEditClicked(int position, ElementTimeCondition condition);

		void onDeleteClicked(int position, ElementTimeCondition condition);

		void onEnableClicked(int position, ElementTimeCondition condition, boolean enabled);

	}

	/**
	 * Each notify method does nothing when no listener was given.
	 */
	public void notifyEditClicked(int position, ElementTimeCondition condition) {
		if (mListener == null)
			return;
		mListener.onEditClicked(position, condition);
	}

	public void notifyDeleteClicked(int position, ElementTimeCondition condition) {
		if (mListener == null)
			return;
		mListener.onDeleteClicked(position, condition);
	}

	public void notifyEnableClicked(int position, ElementTimeCondition condition, boolean enabled) {
		if (mListener == null)
			return;
		mListener.onEnableClicked(position, condition, enabled);
	}

	/**
	 * Caches a timer row's child views so findViewById runs only once per inflated row.
	 */
	private class TViewHolder {
		private ImageView mIcon;
		private TextView mTitle;
		private TextView mTime;
		private TextView mDayMask;
		private ImageView mDelete;
		private ImageView mEdit;
		private LinearLayout mAlpha;
		private ImageView mTypeImage;

		public TViewHolder( View view) {
			mIcon = (ImageView) view.findViewById(R.id.image);
			mTitle = (TextView) view.findViewById(R.id.txt_devicetitle);
			mTime = (TextView) view.findViewById(R.id.time);
			mDayMask = (TextView) view.findViewById(R.id.daymask);
			mTypeImage = (ImageView) view.findViewById(R.id.dusk_dawn_icon);
			mAlpha = (LinearLayout) view.findViewById(R.id.alpha);
			mEdit = (ImageView) view.findViewById(R.id.imgbtn_edit);
			mDelete = (ImageView) view.findViewById(R.id.imgbtn_delete);
		}
	}

	/**
	 * Splits minutes since midnight into hours and minutes on today's calendar and passes the
	 * millis to DateUtils for display. For example, 450 gives hour 7 and minute 30. Seconds and
	 * milliseconds keep their values from the current time.
	 */
	private String getTime(int minutesFromBeginDay) {
        int hours= minutesFromBeginDay/60;
        int minutes= minutesFromBeginDay % 60;
        int[] res = { hours, minutes };
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, res[0]);
        cal.set(Calendar.MINUTE, res[1]);
        return DateUtils.getFormattedTimeHourAndMin(cal.getTimeInMillis());
    }

	private String getDayMaskDays(int dayMask) {
		// A mask of zero returns an empty label without parsing.
		if (dayMask == 0) {
			return "";
		}
		// Days come back as numbers 1 to 7, and each maps to the very-short weekday string whose
		// index is one lower; any other number is skipped.
		List<Integer> days = CalendarRuleWeekly.DayMask.getDaysListFromParsedMask(dayMask);
		List<String> daysSelected = new ArrayList<String>();
		Iterator<Integer> iterator = days.iterator();
		while (iterator.hasNext()) {
			switch (iterator.next().intValue()) {
				case 1 : {
                    String stringFromRes = ConnexoonFragment.getStringFromRes(R.string.core_common_js_date_weekday_veryshort_0);

                    daysSelected.add(stringFromRes);
					break;
				}
				case 2 : {
                    String stringFromRes = ConnexoonFragment.getStringFromRes(R.string.core_common_js_date_weekday_veryshort_1);

                    daysSelected.add(stringFromRes);
					break;
				}
				case 3 : {
                    String stringFromRes = ConnexoonFragment.getStringFromRes(R.string.core_common_js_date_weekday_veryshort_2);

                    daysSelected.add(stringFromRes);
					break;
				}
				case 4 : {
                    String stringFromRes = ConnexoonFragment.getStringFromRes(R.string.core_common_js_date_weekday_veryshort_3);

                    daysSelected.add(stringFromRes);
					break;
				}
				case 5 : {
                    String stringFromRes = ConnexoonFragment.getStringFromRes(R.string.core_common_js_date_weekday_veryshort_4);

                    daysSelected.add(stringFromRes);
					break;
				}
				case 6 : {
                    String stringFromRes = ConnexoonFragment.getStringFromRes(R.string.core_common_js_date_weekday_veryshort_5);

                    daysSelected.add(stringFromRes);
					break;
				}
				case 7 : {
                    String stringFromRes = ConnexoonFragment.getStringFromRes(R.string.core_common_js_date_weekday_veryshort_6);

                    daysSelected.add(stringFromRes);
					break;
				}
			}
		}
		String res = "";
		if (daysSelected.size() == 0) {
		} else if (daysSelected.size() > 1) {
			String delimiter = "-";
			for (int i = 0; i < daysSelected.size(); i++) {
				if (i == 0) {
					res += daysSelected.get(i);
				} else {
					res += delimiter + daysSelected.get(i);
				}
			}
		} else {
			res = daysSelected.get(0);
		}
		return res;
	}
	
	/**
	 * Renders an offset with a sign and a unit, with a space on each side of the sign. For
	 * example, -30 becomes " - 30min", 45 becomes " + 45min", and 75 becomes " + 1h", because any
	 * magnitude of 60 or more is shown as one hour.
	 */
	public String formatTimeForMinutes(int timeToFormatInMinutes) {
        String signType = "+";
        boolean isNegative = false;
        if (timeToFormatInMinutes < 0) {
            isNegative = true;
            timeToFormatInMinutes *= -1;
            signType = "-";
        }
        boolean hasHours = false;
        if (timeToFormatInMinutes >= 60) {
            hasHours = true;
            timeToFormatInMinutes -= 60;
        }

        String minutes = String.valueOf(timeToFormatInMinutes);

        if (minutes.trim().length() < 1) {
            minutes = "0" + minutes;
        }
        String timeToDisplay = "";
        if (!hasHours) {
            timeToDisplay = isNegative ? " " + signType + " " + minutes + "min" : " " + signType + " " + minutes + "min";
        } else {
            timeToDisplay = isNegative ? " " + signType + " " + 1 + "h" : " " + signType + " " + 1 + "h";
        }
        return timeToDisplay;
    }
}
