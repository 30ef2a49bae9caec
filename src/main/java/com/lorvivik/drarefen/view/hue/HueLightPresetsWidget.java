/*
 * Offers six fixed preset colors as buttons. A click converts the button's color to hue in whole
 * degrees and saturation in percent, and it gives that button its selected drawable while the
 * others get their normal one. It then sends hue, saturation and color to the single registered
 * listener, and getHue and getSaturation return the last values.
 */
package com.lorvivik.drarefen.view.hue;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorvivik.connexoon.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HueLightPresetsWidget extends RelativeLayout implements
		View.OnClickListener, HueConstants {

	private HueLightPresetsWidgetListener mListener = null;
	/**
	 * mButtonsList, mColorList and mColorSelectedList are parallel lists: index i holds a button,
	 * its normal drawable and its selected drawable, in the order init fills them.
	 */
	private List<Integer> mColorList = new ArrayList<Integer>(6);
	private List<Button> mButtonsList = new ArrayList<Button>(6);
	private List<Integer> mColorSelectedList = new ArrayList<Integer>(6);
	private int color;
	private int mHue;
	private int mSaturation;

	public HueLightPresetsWidget(Context context) {
		super(context);
		init(context);
	}

	public HueLightPresetsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HueLightPresetsWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.controllable_huelight_presets, this, true);

		Button btnOne = (Button) this.findViewById(R.id.button_hue_one);
		Button btnTwo = (Button) this.findViewById(R.id.button_hue_two);
		Button btnThree = (Button) this.findViewById(R.id.button_hue_three);
		Button btnFour = (Button) this.findViewById(R.id.button_hue_four);
		Button btnFive = (Button) this.findViewById(R.id.button_hue_five);
		Button btnSix = (Button) this.findViewById(R.id.button_hue_six);

		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		btnThree.setOnClickListener(this);
		btnFour.setOnClickListener(this);
		btnFive.setOnClickListener(this);
		btnSix.setOnClickListener(this);

		mButtonsList.add(btnOne);
		mButtonsList.add(btnTwo);
		mButtonsList.add(btnThree);
		mButtonsList.add(btnFour);
		mButtonsList.add(btnFive);
		mButtonsList.add(btnSix);

		mColorList.add(R.drawable.hue_preset_one);
		mColorList.add(R.drawable.hue_preset_two);
		mColorList.add(R.drawable.hue_preset_three);
		mColorList.add(R.drawable.hue_preset_four);
		mColorList.add(R.drawable.hue_preset_five);
		mColorList.add(R.drawable.hue_preset_six);

		mColorSelectedList.add(R.drawable.hue_preset_one_selected);
		mColorSelectedList.add(R.drawable.hue_preset_two_selected);
		mColorSelectedList.add(R.drawable.hue_preset_three_selected);
		mColorSelectedList.add(R.drawable.hue_preset_four_selected);
		mColorSelectedList.add(R.drawable.hue_preset_five_selected);
		mColorSelectedList.add(R.drawable.hue_preset_six_selected);

		// Starts with the first preset's values without highlighting any button or notifying, so
		// the getters return those values before any click.
		updateHueAndSaturation(Color.parseColor("#81FF3F"));
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.button_hue_one) {
			updateHueAndSaturation(Color.parseColor("#81FF3F"));

		} else if (id == R.id.button_hue_two) {
			updateHueAndSaturation(Color.parseColor("#35BBFE"));
			// For the second preset, fixed hue and saturation replace the ones just computed from
			// the color, while the color itself stays the one computed.
			mHue = 197;
			mSaturation = 95;

		} else if(id == R.id.button_hue_three){
			updateHueAndSaturation(Color.parseColor("#FF74F2"));

		} else if(id == R.id.button_hue_four) {
			updateHueAndSaturation(Color.parseColor("#FC311C"));

		} else if(id == R.id.button_hue_five) {
			updateHueAndSaturation(Color.parseColor("#FC7505"));

		} else if(id == R.id.button_hue_six){
			updateHueAndSaturation(Color.parseColor("#FCDE09"));
		}

		int index = 0;
		Button sB;
		// Walks the buttons with a running index into the parallel lists, and by comparing ids
		// every button but the clicked one gets its normal drawable. Example: a click on the third
		// button gives index 2 its selected drawable.
		for (Iterator using = mButtonsList.iterator(); using.hasNext();) {
			sB = (Button) using.next();
			List<Integer> myList = (sB.getId() == v.getId()) ? mColorSelectedList
					: mColorList;
			sB.setBackgroundResource(myList.get(index).intValue());
			index++;
		}

		notifyListener();
	}

	/**
	 * Does nothing until registerListener has been called.
	 */
	private void notifyListener() {
		if (mListener != null)
			mListener.onHueAndSaturationChanged(mHue, mSaturation, color);
	}

	private void updateHueAndSaturation(int color) {
		this.color = color;
		float[] hueValues = new float[3];
		Color.colorToHSV(color, hueValues);
		// Both casts truncate, so a saturation fraction of 0.955 gives 95.
		mHue = (int) hueValues[0];
		mSaturation = (int) (hueValues[1] * 100);
	}

	public void registerListener(HueLightPresetsWidgetListener listener) {
		mListener = listener;
	}

	public int getHue() {
		return mHue;
	}

	public int getSaturation() {
		return mSaturation;
	}
}
