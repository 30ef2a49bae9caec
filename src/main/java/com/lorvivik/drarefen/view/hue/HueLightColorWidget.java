/*
 * Wraps the color picker from its inflated layout and relays its changes to one registered
 * listener, while initialColor pushes a starting color into the picker. Both the in-progress and
 * the finished picker callbacks reach the listener's onColorChanged, so the listener hears each
 * step of a change and once more at its end.
 */
package com.lorvivik.drarefen.view.hue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.drarefen.epcolorpicker.EPBasicColorPicker;
import com.lorvivik.connexoon.R;

public class HueLightColorWidget extends RelativeLayout implements EPBasicColorPicker.ColorPickerListener {

	private HueLightColorWidgetListener mListener = null;
	private EPBasicColorPicker colorPicker;
	
	public HueLightColorWidget(Context context) {
		super(context);
		init(context);
	}

	public HueLightColorWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HueLightColorWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.controllable_huelight_color, this, true);
		
		colorPicker = (EPBasicColorPicker) findViewById(R.id.ep_color_picker);
		colorPicker.setColorPickerListener(this);
	}
	
	/**
	 * An int of -1 is also the bit pattern of opaque white, so that color never reaches the picker
	 * through this method.
	 */
	public void initialColor(int color)
	{
		// -1 means no color to apply
		if(color != -1)  colorPicker.setColor(color);
	}
	
	public void register(HueLightColorWidgetListener listener)
	{
		mListener = listener;
	}
	
	@Override
	public void onColorChangeFinish(int color) {
		if(mListener != null) mListener.onColorChanged(color);		
	}

	@Override
	public void onColorChanged(int color) {
		if(mListener != null) mListener.onColorChanged(color);
	}
	
	
	
}
