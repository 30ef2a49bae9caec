package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.models.InteractiveNotification;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalInteractiveNotificationManager;
import com.lorvivik.connexoon.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of notifications, each group with one child holding its text. Unread
 * notifications come first, so any group index below unreadCount is unread.
 */
public class MessageAdapter extends BaseExpandableListAdapter {
    private List<InteractiveNotification> mData = new ArrayList<InteractiveNotification>();
    private int unreadCount = 0;
    private LayoutInflater inflator;

    public MessageAdapter() {
        super();
        inflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setUp();
    }

    /**
     * Rebuilds the list from scratch, unread notifications first and then all notifications. A
     * notification that is in both lists appears twice.
     */
    private void setUp() {
        mData.clear();
        unreadCount = 0;

        List<InteractiveNotification> r = LocalInteractiveNotificationManager.getInstance().getAllNotifications();
        List<InteractiveNotification> rUnread = LocalInteractiveNotificationManager.getInstance().getUnreadNotifications();
        if (rUnread != null) {
            unreadCount = rUnread.size();
            mData.addAll(rUnread);
        }
        if(r!=null){
        	mData.addAll(r);   
        }
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Each group has exactly one child, so childPosition is ignored.
        return mData.get(groupPosition).getText();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView,
                             final ViewGroup parent) {
        final TChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.list_item_message_child, parent, false);
            viewHolder = new TChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TChildViewHolder) convertView.getTag();
        }

        String s = getChild(groupPosition, childPosition);
        // The notification text is parsed as HTML before it is shown.
        viewHolder.text.setText(Html.fromHtml(s));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public InteractiveNotification getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        final TViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.list_item_message_title, parent, false);
            viewHolder = new TViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TViewHolder) convertView.getTag();
        }

        InteractiveNotification d = getGroup(groupPosition);
        // Relies on the unread-first order set up in setUp.
        if (groupPosition < unreadCount) {
            viewHolder.imageUnread.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageUnread.setVisibility(View.GONE);
        }
        viewHolder.title.setText(d.getSubject());
        viewHolder.date.setText(DateUtils.getFormattedDateWithYearShortened(d.getDate()));
        viewHolder.image.setImageResource((isExpanded) ? R.drawable.test_arrow_down : R.drawable.test_arrow_right);

        return convertView;
    }

    /**
     * Ids are positions, and notifyDataSetChanged reorders the data, so an id can refer to a
     * different notification after a refresh.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // The data is reloaded before listeners are notified, so the views read the new list.
        setUp();
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public boolean isUnread(int groupPosition) {
        return (groupPosition < unreadCount) ? true : false;
    }

    public InteractiveNotification getNotification(int i) {
        return mData.get(i);
    }


    // region inner class
    private class TChildViewHolder {
        private TextView text;

        private TChildViewHolder(final View convertView) {
            text = (TextView) convertView.findViewById(R.id.text);
        }
    }

    private class TViewHolder {

        private TextView date;
        private TextView title;
        private ImageView image;
        private ImageView imageUnread;

        private TViewHolder(final View convertView) {
            date = (TextView) convertView.findViewById(R.id.date);
            title = (TextView) convertView.findViewById(R.id.title);
            image = (ImageView) convertView.findViewById(R.id.image);
            imageUnread = (ImageView) convertView.findViewById(R.id.image_unread);
        }
    }
    // endregion
}
