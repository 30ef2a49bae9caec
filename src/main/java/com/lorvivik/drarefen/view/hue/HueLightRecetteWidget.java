/*
 * Lets the user pick one of four light recipes with radio buttons and reports each pick to one
 * listener. The button's view tag, parsed as an integer from 0 to 3, selects the recipe.
 * handleCheckChanged then rewrites all four check states so that at most one stays checked before
 * the listener is told.
 */
package com.lorvivik.drarefen.view.hue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lorvivik.connexoon.R;
import com.lorvivik.drarefen.utils.UiUtils;

public class HueLightRecetteWidget extends RelativeLayout implements
		CompoundButton.OnCheckedChangeListener {

	private HueLightRecetteWidgetListener mListener = null;
	private RadioButton rRelax;
	private RadioButton rReading;
	private RadioButton rEnergise;
	private RadioButton rConcentrate;
	private HueReceiptsType selectedType = HueReceiptsType.typeEnergise;

	public HueLightRecetteWidget(Context context) {
		super(context);
		init(context);
	}

	public HueLightRecetteWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HueLightRecetteWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.controllable_huelight_recette, this, true);

		rRelax = (RadioButton) this.findViewById(R.id.radioButton_relax);
		rReading = (RadioButton) this.findViewById(R.id.radioButton_reading);
		rEnergise = (RadioButton) this.findViewById(R.id.radioButton_energise);
		rConcentrate = (RadioButton) this
				.findViewById(R.id.radioButton_concentrate);

		rRelax.setOnCheckedChangeListener(this);
		rReading.setOnCheckedChangeListener(this);
		rEnergise.setOnCheckedChangeListener(this);
		rConcentrate.setOnCheckedChangeListener(this);
	}

	/**
	 * Sets the listener before applying type. If checking the type's button changes its state,
	 * onCheckedChanged fires and the listener is notified; typeUnknown only unchecks buttons and
	 * so sends nothing.
	 */
	public void setData(HueReceiptsType type,
			HueLightRecetteWidgetListener listener) {
		mListener = listener;
		selectedType = type;
		handleCheckChanged(type);
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		if (!isChecked)
			return;

		int tag = -1;

		// Tags come from the layout: a missing tag means the change is ignored, and a tag that is
		// not an integer makes parseInt throw NumberFormatException.
		if (view.getTag() != null)
			tag = Integer.parseInt(view.getTag().toString());

		if (tag == -1)
			return;

		// A tag outside 0 to 3 keeps the previous selectedType, which is still re-applied and sent
		// to the listener.
		switch (tag) {
		case 0:
			selectedType = HueReceiptsType.typeEnergise;
			break;
		case 1:
			selectedType = HueReceiptsType.typeReading;
			break;
		case 2:
			selectedType = HueReceiptsType.typeConcentrate;
			break;
		case 3:
			selectedType = HueReceiptsType.typeRelax;
			break;
		}

		handleCheckChanged(selectedType);
		notifyListener(selectedType);
	}

	/**
	 * setChecked calls back only when the state changes, so re-checking the chosen button adds no
	 * event, and unchecking the others calls back with false, which returns early; this keeps one
	 * pick from notifying twice.
	 */
	private void handleCheckChanged(HueReceiptsType type) {

		boolean isSelfChecked = false;
		boolean isReadingChecked = false;
		boolean isConcentrateChecked = false;
		boolean isRelaxChecked = false;

		switch (type) {
		case typeEnergise:
			isSelfChecked = true;
			break;
		case typeReading:
			isReadingChecked = true;
			break;
		case typeConcentrate:
			isConcentrateChecked = true;
			break;
		case typeRelax:
			isRelaxChecked = true;
			break;
		case typeUnknown:
			break;
		default:
			break;
		}

		UiUtils.checked(isSelfChecked, rEnergise);
		UiUtils.checked(isReadingChecked, rReading);
		UiUtils.checked(isConcentrateChecked, rConcentrate);
		UiUtils.checked(isRelaxChecked, rRelax);
		
	}

	private void notifyListener(HueReceiptsType type) {
		if (mListener != null) {
			mListener.onLightReceiptsSelected(type);
		}
	}

}
