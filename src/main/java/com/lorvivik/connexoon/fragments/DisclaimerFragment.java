/*
 * Shows a static disclaimer layout whose back button uses the inherited back handler. The menu is
 * locked once the activity is created and unlocked in onDestroy, not in onDestroyView, so it stays
 * locked for the whole life of the fragment.
 */
package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivik.connexoon.R;

public class DisclaimerFragment extends ConnexoonFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_disclaimer, container, false);
        rootView.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lockMenu();
    }

    @Override
    public void onDestroy() {
        unlockMenu();
        super.onDestroy();
    }

}
