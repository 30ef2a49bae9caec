/*
 * Add-device screen that lets the user pick one of up to four images in a ViewPager, with dot
 * indicators and an OK button that stays dimmed until a pick is made. Callers set the drawables,
 * titles and optionally a selected position before the view is created. onActivityCreated then
 * builds one ImageFragment per drawable, attaches the adapter, restores any earlier choice and
 * calls initialize for subclasses. Page changes update pagerPosition and the dots. A tap inside an
 * ImageFragment reports through mListener, which records the page on screen as selectedPosition
 * and enables OK.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

import java.util.ArrayList;
import java.util.List;

public class ConnexoonDevicePagerFragment extends ConnexoonAddDeviceFragment implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Loaded once, when the class is first used, from the application context, which must be set
     * by then; every instance's indicators share these two drawables.
     */
    private static final Drawable ACTIVE = Connexoon.CONTEXT.getResources().getDrawable(
            R.drawable.round_blue_active);
    private static final Drawable INACTIVE = Connexoon.CONTEXT.getResources().getDrawable(
            R.drawable.round_blue_inactive);

    protected DeviceType deviceType;

    protected FragmentType fragmentType;

    private TextView mTitle;

    private TextView mText;

    private TextView mStep;

    private ImageView mImage;

    private Button mOk;

    private Button mCancel;

    private ImageButton mBack;

    private ViewPager mPager;

    private ImageView mIndicator1;

    private ImageView mIndicator2;

    private ImageView mIndicator3;

    private ImageView mIndicator4;

    private boolean showNumber = true;

    /**
     * The default holds three -1 entries until setDrawables replaces it. Its length sets the page
     * count, and titles must be at least as long, since onActivityCreated reads titles[i] for each
     * drawable.
     */
    private int[] drawables = new int[] {
            -1, -1, -1
    };

    private String[] titles = {
            null, null, null
    };

    /**
     * pagerPosition is the page currently on screen; selectedPosition is the page the user picked,
     * or -1 while nothing is picked.
     */
    private int pagerPosition = 0;

    private int selectedPosition = -1;

    private List<ImageFragment> imageFragments = new ArrayList<>();

    /**
     * A tap records the page currently shown, not the tapped fragment's own index, so this relies
     * on the tapped image being the visible page.
     */
    private ImageFragmentListener mListener = new ImageFragmentListener() {

        @Override
        public void onSelected() {
            selectedPosition = pagerPosition;
            handleButtonState(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_adddevice_pager, container, false);

        mTitle = (TextView) v.findViewById(R.id.title);

        mText = (TextView) v.findViewById(R.id.text);

        mStep = (TextView) v.findViewById(R.id.stepnumber);

        mPager = (ViewPager)v.findViewById(R.id.pager);

        mImage = (ImageView)v.findViewById(R.id.image);

        mBack = (ImageButton)v.findViewById(R.id.imgbtn_back);

        mOk = (Button)v.findViewById(R.id.ok);

        mCancel = (Button)v.findViewById(R.id.cancel);

        mIndicator1 = (ImageView)v.findViewById(R.id.indicator1);

        mIndicator2 = (ImageView)v.findViewById(R.id.indicator2);

        mIndicator3 = (ImageView)v.findViewById(R.id.indicator3);

        mIndicator4 = (ImageView)v.findViewById(R.id.indicator4);

        v.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);

        if(getArguments() == null) {
            return v;
        }

        // A missing "fragmentType" becomes UNKNOWN; showNumber stays true when the key is absent
        // or when there are no arguments at all.
        fragmentType = FragmentType.fromString(getArguments().getString("fragmentType"));

        showNumber = getArguments().getBoolean("showNumber", true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // OK starts enabled only if setSelectedPosition gave a position beforehand.
        handleButtonState(selectedPosition >= 0);

        // The step label and the back button exclude each other: showing the number hides back,
        // otherwise the step label is hidden.
        if(showNumber) {
            mBack.setVisibility(View.GONE);
        } else {
            mStep.setVisibility(View.GONE);
        }

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // The first drawable goes on the single image view, which is then hidden, since the pager
        // shows the images.
        mImage.setImageResource(drawables[0]);
        mImage.setVisibility(View.GONE);

        // Hides the dots beyond the number of drawables; for example, two drawables leave
        // indicators 1 and 2, and four or more keep all four.
        if(drawables.length == 1) {
            mIndicator2.setVisibility(View.GONE);
            mIndicator3.setVisibility(View.GONE);
            mIndicator4.setVisibility(View.GONE);
        } else if(drawables.length == 2) {
            mIndicator3.setVisibility(View.GONE);
            mIndicator4.setVisibility(View.GONE);
        } else if(drawables.length == 3) {
            mIndicator4.setVisibility(View.GONE);
        }

        // We add all images
        for(int i = 0; i < drawables.length; i++) {
            // Each fragment is built active when its index equals selectedPosition, so an earlier
            // choice shows as selected.
            imageFragments.add(new ImageFragment(drawables[i], titles[i], selectedPosition == i,
                    mListener));
        }

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
        mPager.setOnPageChangeListener(this);

        // Sets the pager to the chosen page, or keeps the current one when nothing is chosen.
        mPager.setCurrentItem(selectedPosition != -1 ? selectedPosition : mPager.getCurrentItem());

        // onPageSelected is called by hand so that pagerPosition, the dots and the active states
        // match the restored choice.
        if (selectedPosition != -1) {
            onPageSelected(selectedPosition);
        }

        // initialize runs last, after the views and the pager are ready, so subclasses can set
        // title, text or step there.
        initialize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                onOkClicked();
                break;
            case R.id.cancel:
                onCancelClicked();
                break;
        }
    }

    @Override
    public void setTitle(String s) {
        mTitle.setText(s);
    }

    @Override
    public void setTitle(int textResid) {
        mTitle.setText(textResid);
    }

    @Override
    public void setDescription(String text) {
        mText.setText(text);
    }

    public void setDescription(int textResid) {
        mText.setText(textResid);
    }

    @Override
    public void setImage(int imageResid) {
        mImage.setImageResource(imageResid);
    }

    @Override
    public void setStep(int step) {
        // Shows the step label again even if onActivityCreated hid it because showNumber was
        // false.
        if (mStep.getVisibility() != View.VISIBLE) {
            mStep.setVisibility(View.VISIBLE);
        }
        mStep.setText("" + step);
    }

    @Override
    public void hideButtons() {
        mOk.setVisibility(View.INVISIBLE);
        mCancel.setVisibility(View.INVISIBLE);
    }

    @Override
    public Button getOkButton() {
        return mOk;
    }

    @Override
    public Button getCancelButton() {
        return mCancel;
    }

    public void setDrawables(int[] drawables) {
        this.drawables = drawables;
    }

    public void setTexts(String[] texts) {
        this.titles = texts;
    }

    /**
     * Despite its name, this returns the chosen position (-1 if none), not the page on screen.
     */
    public int getPagerPosition() {
        return selectedPosition;
    }

    /**
     * Affects the initial button and active state only if it is called before onActivityCreated.
     * Later calls change only what getPagerPosition returns and which fragment onPageSelected
     * marks active.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Activate button ok
     * 
     * @param enable if true enable ok button otherwise disable it
     */
    private void handleButtonState(boolean enable) {
        mOk.setEnabled(enable);
        // A disabled OK is drawn at half opacity.
        mOk.setAlpha(enable ? 1 : 0.5f);
    }

    /**
     * Sets the blue dot indicator of the upper view pager
     * 
     * @param position between 0 and 3. Activates or deactivates the correct blue dot
     */
    private void setIndicator(int position) {
        // Indicators 1 and 2 are always updated, while 3 and 4 are updated only when visible, so
        // hidden dots are left untouched.
        mIndicator1.setImageDrawable(position == 0 ? ACTIVE : INACTIVE);
        mIndicator2.setImageDrawable(position == 1 ? ACTIVE : INACTIVE);
        if (mIndicator3.getVisibility() == View.VISIBLE) {
            mIndicator3.setImageDrawable(position == 2 ? ACTIVE : INACTIVE);
        }
        if (mIndicator4.getVisibility() == View.VISIBLE) {
            mIndicator4.setImageDrawable(position == 3 ? ACTIVE : INACTIVE);
        }
    }

    protected void onOkClicked() {
    }

    protected void onCancelClicked() {
        getSupport().popBackStackImmediate();
    }

    protected void initialize() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Pages come from the prebuilt imageFragments list, while the count comes from
     * drawables.length; getItem relies on the two having the same size.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return imageFragments.get(position);
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every item as changed whenever
            // notifyDataSetChanged is called, so the pages are rebuilt.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pagerPosition = position;
        setIndicator(position);
        // Every image fragment is marked again so that only the one at selectedPosition shows as
        // active, whichever page is now displayed.
        for (int i = 0; i < imageFragments.size(); i++) {
            imageFragments.get(i).setActive(selectedPosition == i);
        }
    }

    /**
     * Callbacks
     */
    public interface ImageFragmentListener {
        void onSelected();
    }
}
