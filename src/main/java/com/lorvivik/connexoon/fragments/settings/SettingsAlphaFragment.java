/*
 * Base screen for one step of an io key workflow. It holds the workflow type, the per-type image
 * and description ids and the step number. onSaveInstanceState writes these to the saved-state
 * bundle and onCreate reads them back, so a re-created fragment keeps them. onCreateView inflates
 * the shared step layout and caches its widgets; onActivityCreated, which runs after it, fills the
 * title, step number, image and text by the type's ordinal and wires OK and Cancel to this
 * fragment. onClick routes those two buttons to the abstract onOkPressed and onCancelPressed, and
 * subclasses change the image, text and buttons through the protected setter and the getters.
 */
package com.lorvivik.connexoon.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

/**
 * A step of the io key workflows of the system io tab: the title of the workflow, the step number, and the image and
 * text of the step for its type (images and descriptions are indexed like CEnums.SystemIoType: SEND, GENERATE,
 * RECEIVE), with ok and cancel buttons that subclasses answer.
 */
public abstract class SettingsAlphaFragment extends ConnexoonFragment implements View.OnClickListener {

    /**
     * Bundle keys for the four parameters: onSaveInstanceState writes them and onCreate reads them
     * under these exact names, so both sides must change together.
     */
    private static final String STATE_TYPE = "type";
    private static final String STATE_IMAGES = "images";
    private static final String STATE_DESCRIPTIONS = "descriptions";
    private static final String STATE_STEP = "step";

    /**
     * Workflow titles indexed by the CEnums.SystemIoType ordinal, so their order must follow the
     * enum's declaration order; an ordinal past 2 would be out of bounds here.
     */
    private static final int[] titles = {
            R.string.app_settings_systemio_send, R.string.app_settings_systemio_generate,
            R.string.app_settings_systemio_receive};

    protected CEnums.SystemIoType mType;
    /**
     * Per-type drawable ids, read at the type's ordinal; setParameters keeps the caller's array by
     * reference.
     */
    private int[] mImages;
    private int[] mDescriptions;
    /**
     * Shown in the step number view; subclasses read it to decide what their step does.
     */
    protected int mStep;

    private TextView mTitle;
    private TextView mText;
    private TextView mStepNumber;
    private ImageView mImage;
    private Button mOk;
    private Button mCancel;

    /** For the system's re-creation: onCreate takes the parameters back from the saved state. */
    public SettingsAlphaFragment() {
    }

    public SettingsAlphaFragment(CEnums.SystemIoType type, int[] images, int[] descriptions, int step) {
        setParameters(type, images, descriptions, step);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created fragment gets a bundle. A fresh one keeps what the constructor passed
        // to setParameters, and after re-creation the saved values replace the empty fields left
        // by the no-argument constructor.
        if (savedInstanceState != null) {
            setParameters((CEnums.SystemIoType) savedInstanceState.getSerializable(STATE_TYPE),
                    savedInstanceState.getIntArray(STATE_IMAGES), savedInstanceState.getIntArray(STATE_DESCRIPTIONS),
                    savedInstanceState.getInt(STATE_STEP));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TYPE, mType);
        outState.putIntArray(STATE_IMAGES, mImages);
        outState.putIntArray(STATE_DESCRIPTIONS, mDescriptions);
        outState.putInt(STATE_STEP, mStep);
    }

    /**
     * Must run before onActivityCreated, which indexes both arrays and reads mType's ordinal.
     */
    public void setParameters(CEnums.SystemIoType type, int[] images, int[] descriptions, int step) {
        mType = type;
        mImages = images;
        mDescriptions = descriptions;
        mStep = step;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_adddevice_normal, container, false);
        mTitle = (TextView) v.findViewById(R.id.title);
        mText = (TextView) v.findViewById(R.id.text);
        mStepNumber = (TextView) v.findViewById(R.id.stepnumber);
        mImage = (ImageView) v.findViewById(R.id.image);
        mOk = (Button) v.findViewById(R.id.ok);
        mCancel = (Button) v.findViewById(R.id.cancel);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: a type of ordinal 2 picks titles[2], mImages[2] and mDescriptions[2], so each
        // array needs an entry at every ordinal in use.
        int index = mType.ordinal();
        mTitle.setText(titles[index]);
        // String concatenation turns the step into a CharSequence, so setText shows the digits
        // instead of looking the int up as a string resource id.
        mStepNumber.setText("" + mStep);
        setImageAndDescription(mImages[index], mDescriptions[index]);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view registered with this listener fall through both branches and
        // are ignored.
        int id = v.getId();
        if (id == R.id.ok) {
            onOkPressed();
        } else if (id == R.id.cancel) {
            onCancelPressed();
        }
    }

    /**
     * Needs onCreateView to have run; subclasses call it to replace the step's initial image and
     * text, for example with a result.
     */
    protected void setImageAndDescription(int image, int description) {
        mImage.setImageResource(image);
        mText.setText(description);
    }

    protected ImageView getImageView() {
        return mImage;
    }

    public Button getOkButton() {
        return mOk;
    }

    public Button getCancelButton() {
        return mCancel;
    }

    public abstract void onOkPressed();

    protected abstract void onCancelPressed();
}
