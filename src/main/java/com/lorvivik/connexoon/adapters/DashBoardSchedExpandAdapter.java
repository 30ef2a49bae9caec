/*
 * Binds scheduled action groups to an expandable list as group rows only: every child count is
 * zero, so no row ever expands into children. Each row is inflated once from list_item_dash_main,
 * and its views are cached in a TViewHolder stored as the row's tag. On every getGroupView call,
 * the holder reads mData at that position and shows the group's label joined to its UTC time as
 * formatted by DateUtils. It also shows a grey status dot and the scheduled icon.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.models.ScheduledActionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class DashBoardSchedExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * The constructor replaces this with the caller's own list, not a copy, so later changes to
	 * that list appear once the list view redraws.
	 */
	private List<ScheduledActionGroup> mData			= new ArrayList<>();

	private LayoutInflater mInflator;
	
	public static String TAG = DashBoardSchedExpandAdapter.class.getName();

	public DashBoardSchedExpandAdapter(List<ScheduledActionGroup> data) {
		mData			= data;
		// The inflater comes from the application-wide Connexoon.CONTEXT, not from a context
		// passed in.
		mInflator		= (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int arg0) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
		
	}

	@Override
	public int getGroupCount() {
		
		// A null list reports zero groups rather than throwing.
		if (mData == null) return 0;
		
		return mData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is simply the position.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TViewHolder holder = null;
        // Only freshly inflated rows get a new holder; recycled rows reuse the holder kept in
        // their tag, which avoids repeating the findViewById lookups.
        if (convertView == null) {

        	convertView 	= mInflator.inflate(R.layout.list_item_dash_main, parent, false);

            holder 			= new TViewHolder(convertView);

            convertView.setTag(holder);
			
        } else {
            
        	holder = (TViewHolder) convertView.getTag();
            
        }
        
        holder.build(groupPosition);
        
        return convertView;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	
	private class TViewHolder {
		
		private ImageView		mStatus;
		private ImageView 		mRightIcon;
		private TextView 		mTitle;
		private ImageView mIft;
		
		public TViewHolder(View convertView) {
			
			mTitle 		= (TextView) convertView.findViewById(R.id.textView_dash_title);
			mStatus 	= (ImageView) convertView.findViewById(R.id.imageView_dash_status);
			mRightIcon 	= (ImageView) convertView.findViewById(R.id.imageView_dash_righticon);
			mIft		=(ImageView) convertView.findViewById(R.id.imageView_ift);
		}
		
		private void build(int groupPosition) {

			// INVISIBLE rather than GONE, so the hidden view still keeps its layout space.
			mIft.setVisibility(View.INVISIBLE);
			ScheduledActionGroup mAction 	= mData.get(groupPosition);
			String time =  DateUtils.getFormattedTime(mAction.getUtcTime());
				
			// The title is the label, " - ", then the formatted time; for example, "Morning" and
			// "07:30" give "Morning - 07:30".
			mTitle.setText(mAction.getLabel() + " - " + time);
			mStatus.setImageResource(R.drawable.puce_grise);
				
			// The sub type must not be null here, because equals is called on it.
			if (mAction.getExecutionSubType().equals("TIME_TRIGGER")) {
					
				mRightIcon.setImageResource(R.drawable.ic_scheduled);
					
			} 
			else {
				
				mRightIcon.setImageResource(R.drawable.ic_scheduled);
				
			}
			
		}
		
	}
}
