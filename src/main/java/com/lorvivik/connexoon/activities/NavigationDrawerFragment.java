package com.lorvivik.connexoon.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.adapters.MenuAdapter;

/**
 * The side menu of the house screen (activity_drawer's navigation_drawer): the MenuAdapter's items; a tap on an
 * enabled item closes the menu and hands its position to the activity (NavigationDrawerCallbacks).
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, AdapterView<?> adapterView, View view);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mList;
    private MenuAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NavigationDrawerCallbacks, or this cast throws a
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click after detach does not reach the old activity.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = (ListView) inflater.inflate(R.layout.house_navigation_drawer, container, false);
        mAdapter = new MenuAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        return mList;
    }

    /**
     * Binds the menu to its drawer: fragmentId is the menu's own view in drawerLayout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must run after the activity has its layout. openDrawer, closeDrawer and hideDrawer need
        // both fields it sets.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The unread count is refreshed each time the menu opens.
                checkInteractiveNotification();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Settings and configuration are disabled while the box update allows only device control.
        if (mAdapter.getItem(position).disable()) {
            return;
        }
        // The menu closes before the activity acts on the chosen position.
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, parent, view);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp instead of failing.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /** Closes the menu at once, without the slide. */
    public void hideDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView, false);
    }

    /** Shows the number of unread messages again. */
    public void checkInteractiveNotification() {
        if (mAdapter != null) {
            // Redraws every row, including the unread count.
            mAdapter.notifyDataSetChanged();
        }
    }
}
