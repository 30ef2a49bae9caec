/*
 * Abstract full-screen pager of promotional fragment slides. onCreate builds the slide list
 * according to Connexoon.APP_TYPE and gives it to an inner FragmentPagerAdapter that reads the
 * same list by position. It then links a CirclePageIndicator scaled by screen density. Subclasses
 * provide openLoginActivity. Back presses are ignored, so closing goes through finishActivity.
 */
package com.lorvivik.connexoon.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.commercial.CommercialAmbianceFragment;
import com.lorvivik.connexoon.commercial.CommercialCheckhomeFragment;
import com.lorvivik.connexoon.commercial.CommercialDevicesFragment;
import com.lorvivik.connexoon.commercial.CommercialFramesFragment;
import com.lorvivik.connexoon.commercial.CommercialGeolocFragment;
import com.lorvivik.connexoon.commercial.CommercialIntroFragment;
import com.lorvivik.connexoon.commercial.CommercialPilotageFragment;
import com.lorvivik.connexoon.commercial.CommercialSensorFragment;
import com.lorvivik.connexoon.commercial.CommercialWidgetFragment;
import com.lorvivik.connexoon.ui.external.jazzyviewpager.JazzyViewPager;
import com.lorvivik.connexoon.ui.external.viewpageIndicator.CirclePageIndicator;
import com.lorvivik.connexoon.ui.external.viewpageIndicator.IconPagerAdapter;
import com.lorvivik.connexoon.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This abstract class handles the pager of the commercial slides
 */
public abstract class ConnexoonCommercialActivity extends FragmentActivity {
    private JazzyViewPager mPager;
    private InfoSliderPageAdapter mPagerAdapter;
    private CirclePageIndicator mIndicator;

    /**
     * Filled once in onCreate and read by the adapter; its order is the slide order, and its size
     * is the page count.
     */
    private List<Fragment> mPagerFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setDefaultOrientation(this);
        // Must come before setContentView on the next line, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);
        mPager = (JazzyViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        mPagerFragments.clear();
        mPagerFragments.add(new CommercialIntroFragment());
        mPagerFragments.add(new CommercialWidgetFragment());
        mPagerFragments.add(new CommercialDevicesFragment());
        mPagerFragments.add(new CommercialPilotageFragment());
        // Resulting slide counts: ACCESS gets Intro, Widget, Devices, Pilotage, Ambiance, Geoloc
        // and Checkhome, 7 in all. Other types get Sensor after Pilotage and no Geoloc, plus frame
        // slides after Checkhome.
        if (Connexoon.APP_TYPE != Connexoon.Type.ACCESS)
            mPagerFragments.add(new CommercialSensorFragment());
        mPagerFragments.add(new CommercialAmbianceFragment());
        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS)
            mPagerFragments.add(new CommercialGeolocFragment());
        mPagerFragments.add(new CommercialCheckhomeFragment());
        // Frame slides by type: TERRACE gets MUSIC, SUN, THERMIC for 10 slides; WINDOW gets TIME,
        // SUN, THERMIC, WINDOW for 11; any other non-ACCESS type gets SUN, THERMIC for 9. The
        // second argument is true only for THERMIC on TERRACE and for WINDOW.
        if (Connexoon.APP_TYPE != Connexoon.Type.ACCESS) {
            if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE)
                mPagerFragments.add(new CommercialFramesFragment(CommercialFramesFragment.FramesType.MUSIC, false));
            if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW)
                mPagerFragments.add(new CommercialFramesFragment(CommercialFramesFragment.FramesType.TIME, false));
            mPagerFragments.add(new CommercialFramesFragment(CommercialFramesFragment.FramesType.SUN, false));
            mPagerFragments.add(new CommercialFramesFragment(CommercialFramesFragment.FramesType.THERMIC, Connexoon.APP_TYPE == Connexoon.Type.TERRACE));
            if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW)
                mPagerFragments.add(new CommercialFramesFragment(CommercialFramesFragment.FramesType.WINDOW, true));
        }

        mPagerAdapter = new InfoSliderPageAdapter(getSupportFragmentManager());

        mPager.setAdapter(mPagerAdapter);
        // The adapter must already be set on the pager before the indicator is linked to it.
        mIndicator.setViewPager(mPager);
        // Sizes are given in dp and converted to pixels: at density 2.0 the dot radius is 6px and
        // the stroke is 2px.
        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setRadius(3 * density);

        // Page and stroke use one shared color string, while the filled dot takes the app color.
        mIndicator.setPageColor(Color.parseColor("#EAEBEA"));
        mIndicator.setFillColor(Connexoon.APP_COLOR);
        mIndicator.setStrokeColor(Color.parseColor("#EAEBEA"));
        mIndicator.setStrokeWidth(1 * density);
    }

    /**
     * Public way to close the activity, since the back button is disabled below.
     */
    public void finishActivity() {
        super.finish();
    }

    public abstract void openLoginActivity();

    /**
     * Inner class so it reads the outer mPagerFragments and mPager directly.
     */
    private class InfoSliderPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        InfoSliderPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for
            // the position, so a list instance is used only when that page is first created.
            return mPagerFragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed after onCreate, because the list is never changed later.
            return mPagerFragments.size();
        }

        @Override
        public int getIconResId(int index) {
            // Every page reports the same launcher icon whatever the index.
            return R.drawable.ic_launcher;
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            // Gives each page object and its position to the JazzyViewPager before returning it,
            // for both newly created and reused fragments.
            mPager.setObjectForPosition(obj, position);
            return obj;
        }
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
