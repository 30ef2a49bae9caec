/*
 * Lists interactive notifications in an expandable list backed by MessageAdapter. Expanding an
 * unread group marks it complete in LocalInteractiveNotificationManager, refreshes the list and
 * asks the host activity to recheck notifications. Each expansion also collapses the group that
 * was expanded before it. The menu is locked once the activity is created and unlocked in
 * onDestroyView.
 */
package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.adapters.MessageAdapter;
import com.lorvivik.connexoon.manager.LocalInteractiveNotificationManager;

/**
 * The Class MessageFragment.
 */
public class MessageFragment extends ConnexoonFragment {

    private ExpandableListView mList;
    private View mSandboxLayout;

    private MessageAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        mList = (ExpandableListView) v.findViewById(R.id.list);
        mSandboxLayout = v.findViewById(R.id.gateway_disable_block_view);

        v.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
        v.findViewById(R.id.txt_back).setOnClickListener(mBackClickListener);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setSandBoxLayout(mSandboxLayout);
        syncSandBox();

        mAdapter = new MessageAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Position of the last expanded group, kept inside the listener; -1 means none has
            // been expanded yet.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                /****** set as read **************/
                if(mAdapter.isUnread(groupPosition)) {
                    LocalInteractiveNotificationManager.getInstance()
                            .setComplete(mAdapter.getNotification(groupPosition));
                    // Refreshes the list so the adapter redraws the group with its new read state.
                    mAdapter.notifyDataSetChanged();

                    // Lets the host recheck pending notifications after this one changed; this is
                    // skipped when the fragment is detached.
                    ConnexoonHouseActivity houseActivity = (ConnexoonHouseActivity) getActivity();
                    if(houseActivity != null) {
                        houseActivity.checkInteractiveNotification();
                    }
                }

                // Collapses the previous group so one group stays open, and re-expanding the same
                // group leaves it alone. For example, opening group 2 and then group 5 collapses
                // group 2 and sets previousItem to 5.
                if (groupPosition != previousItem) mList.collapseGroup(previousItem);
                previousItem = groupPosition;
            }
        });
        lockMenu();
    }

    @Override
    public void onDestroyView() {
        // Unlocks in onDestroyView, paired with the lockMenu call made in onActivityCreated.
        unlockMenu();
        super.onDestroyView();
    }
}
