/*
 * Single-image add-device screen that implements the base hooks against the views in
 * fragment_adddevice_normal. Subclasses react to OK by overriding onOkClicked, and Cancel goes
 * back one screen. The view fields are only filled in onCreateView, so the setters work only after
 * it has run.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.R;

public class ConnexoonDeviceNormalFragment extends ConnexoonAddDeviceFragment implements View.OnClickListener {

    protected DeviceType deviceType;
    protected FragmentType fragmentType;
    private TextView mTitle;
    private TextView mText;
    private TextView mStep;
    private ImageView mImage;
    private Button mOk;
    private Button mCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_adddevice_normal, container, false);

        mTitle = (TextView) v.findViewById(R.id.title);

        mText = (TextView) v.findViewById(R.id.text);

        mStep = (TextView) v.findViewById(R.id.stepnumber);

        mImage = (ImageView) v.findViewById(R.id.image);

        mOk = (Button) v.findViewById(R.id.ok);

        mCancel = (Button) v.findViewById(R.id.cancel);

        // Without arguments deviceType stays null; with arguments, a missing or unknown
        // "deviceType" string becomes UNKNOWN through fromString.
        if(getArguments() == null) {
            return v;
        }

        deviceType = DeviceType.fromString(getArguments().getString("deviceType"));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOk.setOnClickListener(this);

        mCancel.setOnClickListener(this);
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

    /**
     * The step argument is ignored and the label is cleared; forceSetStep is the way to put a
     * number on this screen.
     */
    @Override
    public void setStep(int step) {
        // The step number is not shown here
        mStep.setText("");
    }
    /**
     * This method gives the possibility to set anyway step
     * @param step the step number to show
     */
    public void forceSetStep(int step){
        mStep.setText(""+step);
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

    /**
     * Empty by default, so OK does nothing unless a subclass overrides this.
     */
    protected void onOkClicked() {}

    protected void onCancelClicked() {
        // Cancel returns to the previous screen by popping the back stack at once, inside the
        // click.
        getSupport().popBackStackImmediate();
    }

    @Override
    public void hideButtons(){
        // INVISIBLE keeps the buttons' space in the layout, unlike GONE, so the rest of the screen
        // does not shift.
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
    /**
     * Exposes the image view to callers that need more than setImage, such as changing its
     * visibility or animating it.
     */
    public ImageView getImageView(){
        return mImage;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

}
