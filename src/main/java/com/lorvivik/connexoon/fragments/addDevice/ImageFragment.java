/*
 * A single selectable image page for the pager, showing an image, a selection marker and an
 * optional title, and reporting a tap through a listener. The selected state lives in the marker
 * view's tag (ACTIVE or INACTIVE), and onClick reads that tag. setActive lets the pager set or
 * clear the state from outside. Before the view exists, setActive only stores the flag, which
 * onActivityCreated applies later.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.utils.AnimationUtils;

public class ImageFragment extends ConnexoonFragment implements View.OnClickListener {
    /**
     * These are tag values, not resources; only their equality matters in onClick.
     */
    private static final int ACTIVE = 2;

    private static final int INACTIVE = 4;

    private static final int RES_ACTIVE = R.drawable.sl_common_button_selected;

    private static final int RES_INACTIVE = R.drawable.sl_common_button;

    /**
     * One shared Animation, loaded from the application context when the class is first used and
     * started by every instance.
     */
    public static final Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT,
            R.anim.anim_scale_ifthen);

    private ImageView mImage;

    private ImageView mImageSelect;

    private TextView mText;
    
    private int imageRes = -1;
    
    private String title = "";
    
    private boolean isSelected = false;

    private ConnexoonDevicePagerFragment.ImageFragmentListener mListener = null;
    
    /**
     * Android needs a no-argument constructor to recreate fragments; an instance built this way
     * has image -1, an empty title and no listener.
     */
    public ImageFragment() {
    }

    public ImageFragment(int imageRes, String title,  boolean isSelected,
            ConnexoonDevicePagerFragment.ImageFragmentListener listener) {
        this.imageRes = imageRes;
        this.isSelected = isSelected;
        this.mListener = listener;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        mImage = (ImageView)v.findViewById(R.id.image);
        mImageSelect = (ImageView)v.findViewById(R.id.image_select);
        mText = (TextView)v.findViewById(R.id.text);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the state given to the constructor, or set through setActive before the view
        // existed.
        mImageSelect.setTag(isSelected ? ACTIVE : INACTIVE);
        mImageSelect.setImageResource(isSelected ? RES_ACTIVE : RES_INACTIVE);
        
        mImage.setImageResource(imageRes);
        

        mText.setText(title);
        // A null or empty title hides the text view entirely.
        mText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        
        mImage.setOnClickListener(this);
        mImageSelect.setOnClickListener(this);
    }

    public void setActive(boolean value) {
        this.isSelected = value;
        // Before onCreateView the marker view is null, so only the flag is kept for
        // onActivityCreated to apply.
        if(mImageSelect == null) {
            return;
        }

        mImageSelect.setTag(value ? ACTIVE : INACTIVE);
        mImageSelect.setImageResource(isSelected ? RES_ACTIVE : RES_INACTIVE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
            case R.id.image_select:
                // Taps on an already active image do nothing; only an inactive one becomes active,
                // animates and notifies, while deselection comes from the pager through setActive.
                if(mImageSelect.getTag().equals(INACTIVE)) {
                    mImageSelect.setTag(ACTIVE);
                    mImage.startAnimation(animScale);
                    mImageSelect.setImageResource(RES_ACTIVE);
                    // Skipped if no listener was given, as with the no-argument constructor.
                    if (mListener != null) {
                        mListener.onSelected();
                    }
                }
        }

    }
}
