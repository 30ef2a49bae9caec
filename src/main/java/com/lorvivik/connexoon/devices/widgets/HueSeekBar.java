/*
 * Draws a horizontal colour bar with a draggable bitmap tracker and reports picked colours to
 * registered listeners; unless in temperature mode, a second white-to-colour bar with its own
 * tracker is drawn below it. init builds the temperature palette first, then fills the top bar's
 * palette with either six hue ramps or a copy of that palette, then builds the lower gradient from
 * the current colour. onMeasure sets the pixel width and places both trackers from stored
 * percentages, and onDraw paints 256 stripes per bar. onTouchEvent moves a tracker depending on
 * the touch height, picks a colour, rebuilds the gradient and notifies listeners with an empty
 * key.
 */
package com.lorvivik.connexoon.devices.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvivik.connexoon.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HueSeekBar extends View {

	/* *
	 * Constants
	 * */

	public static int TYPE_COLOR                   = 1;
	public static int TYPE_TEMPERATURE             = 2;
	public static int TYPE_LIGHTRECEIPTS           = 3;

	/* *
	 * Fields
	 * */
	private Map<OnColorChangedListener, OnColorChangedListener> mListeners = new HashMap<OnColorChangedListener, OnColorChangedListener>();

    //Color constants
	private final int mHueBarColors[] = new int[258]; // Colors for Hue bar
	/**
	 * Index 0 is the cool, bluish end and index 257 the warm end, with 120 to 140 pure white.
	 */
	private int mHueBarTemperatureColors[] = new int[258]; // Colors for Temperature bar
	/**
	 * Only indices 0 to 255 are written, by customMainColor; they form the lower bar and the
	 * colours sent for lower-bar touches.
	 */
	private int mMainColors[] = new int[65536];
    private int mCurrentColor;                        // Selected color
    private int mInitialColor;                        // Initial selected color.

    //Size constants
    private int   WIDHT_DP						  = 580;                                 //Width in dp
    private final int   HEIGHT_DP                 = 100;                                //Height in dp

	private Bitmap mTracker;                       //Slider tracker.

	/**
	 * Percentages 0 to 100 that onMeasure turns into tracker offsets, so positions set before
	 * layout survive measuring.
	 */
	private float mInitTracker;               //Positions of the slider at the beginning
	private float mInitSecondTracker;               //Positions of the slider at the beginning

	/**
	 * Left edge of each tracker bitmap in pixels; its centre line, half a bitmap to the right,
	 * marks the selected stripe.
	 */
	float mTracker1Left=0;                     //Positions of the slider in left
	float mTracker2Left=0;                     //Positions of the slider in left

    boolean isTypeTemperature = false;

    float BAR_HEIGHT = 50;

    boolean selectorVisible=true;

    /**
     * Pixel width of one of the 256 stripes, also used to turn a touch x into a palette index.
     */
    float FACTOR=0;
    float leftOffset=0;
    boolean isLandscape;
    private Paint mPaint; //general paint

    /**
     * Set to the tracker height so the top bar starts just below the tracker drawn at y 0.
     */
    private float barTop =0;
    private float paddingBetweenBars= 10;
    RectF barRect;

    private boolean lightReceiptsShown;

    public interface OnColorChangedListener {
        abstract void colorChanged(String key, int color);
	}



	/* *
	 * Constructor
	 * */
	public HueSeekBar (Context context, String key, int initialColor, int type, boolean isTypeTemperature)
	{
		super (context);
		
		mInitialColor = initialColor;
        this.isTypeTemperature = isTypeTemperature;
		
		init (context);
	}
	
	public HueSeekBar (Context context)
	{
		super (context);
		init (context);
	}
	
	public HueSeekBar (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		init (context);
	}
	
	public HueSeekBar (Context context, AttributeSet attrs) {
		super (context,attrs);
		init (context);
	}

    /**
     * Clamps to 0..255 so the lookup stays inside the temperature palette.
     */
    public int getColorFrom256(int position){
        if(position<0) position = 0;
        if(position>255) position = 255;
        return mHueBarTemperatureColors[position];
    }
	/* *
	 * METHODS
	 * */

    private void customMainColor( int _initialColor )
    {
// получить значения красного зеленого и синего цвета заданного индекса color_index
        for (int color_index = 0; color_index<256; color_index ++ )
        {
            // Each channel goes from 255 at index 0 to the given colour's channel at index 255
            // with integer division; for red 0, index 127 gives 255-127*255/255 = 128 and index
            // 255 gives 0.
            mMainColors[color_index] = Color.rgb
                    (255-color_index*(255-Color.red(_initialColor))/255
                            ,255-color_index*(255-Color.green(_initialColor))/255,
                            255-color_index*(255-Color.blue(_initialColor))/255);
        }

    }

	public int getColorForTemperature(int temperature){
		int position;
		// Maps 2000 to 6500 onto 0..256 and reverses it, so 2000 gives index 256 (warm end), 4250
		// gives 128 and 6500 gives 0; values outside clamp to the ends.
		position = (int) (((temperature-2000)/4500f)*256);
		position = 256 - position;
		if(position<0) position = 0;
		if(position>256) position = 256;
		return mHueBarTemperatureColors[position];
	}

    /**
     * Converts tracker 1's left offset into degrees over the bar width FACTOR*256; with FACTOR 2
     * an offset of 256 gives 180.
     */
    public int getHue()
    {
        int hue;
        if (mTracker1Left<=0){
            hue = 0;
        }else if (mTracker1Left>=leftOffset+FACTOR*256){
            hue = 360;
        }else{
            // The tracker offset is taken as a fraction of the bar width and scaled to degrees. At
            // or beyond the right end the method returns 360.
            hue = (int)((mTracker1Left/(FACTOR*256))*360);
        }
        return hue;
    }

	/**
	 * Same mapping as getHue scaled to 0..100; with FACTOR 2 an offset of 128 gives 25.
	 */
	public int getPositionBarOne()
	{
		int position;
		if (mTracker1Left<=0){
			position = 0;
		}else if (mTracker1Left>=leftOffset+FACTOR*256){
			position = 100;
		}else{
			position = (int)((mTracker1Left/(FACTOR*256))*100);
		}
		return position;
	}

	private int getPositionForBarTemperature(int color){
		int position=0;
		for(int i=1; i<258; i++){
			if(mHueBarTemperatureColors[i-1]<color && color<mHueBarTemperatureColors[i]){
				int percentage = getPercentageForRange(mHueBarTemperatureColors[i-1], mHueBarTemperatureColors[i],color);
				if(percentage>50){
					position = (i / 258) * 100;
				}else{
					position = (i / 258) * 100;
				}
				return position;
			}
		}
		return position;
	}
	
	/**
	 * Takes x as a whole percentage between the tracker's half width and WIDHT_DP and scales it to
	 * 256; with a 40 px tracker, WIDHT_DP 520 and x 270 that is 50 percent, so 128. Results can
	 * fall outside 0..255, so callers clamp.
	 */
	public int getPositionin256( float currentX)
	{
		return (int) ((getPercentageForRange((mTracker.getWidth() / 2), WIDHT_DP, currentX) / 100f) * 256);
	}

    /**
     * Same mapping as getPositionBarOne, applied to the lower tracker.
     */
    public int getSaturation()
    {
        int position;
        if (mTracker2Left<=0){
            position = 0;
        }else if (mTracker2Left>=leftOffset+FACTOR*256){
            position = 100;
        }else{
            position = (int)((mTracker2Left/(FACTOR*256))*100);
        }
        return position;
    }

	private void init( Context context)
	{
        Resources r = this.getResources();
        float px = 100 * (r.getDisplayMetrics().density);

        LinearLayout.LayoutParams params      = new LinearLayout.LayoutParams((int) (WIDHT_DP*(r.getDisplayMetrics().density)), (int) px);

		setLayoutParams (params);

        isLandscape = false;

		// Spacing and bar height are given in dp and scaled by screen density.
		this.paddingBetweenBars = 7*(r.getDisplayMetrics().density);

		this.BAR_HEIGHT =20*(r.getDisplayMetrics().density);

        mTracker =  BitmapFactory.decodeResource (this.getResources (), R.drawable.view_generic_indicator);

		float[] hsv = new float[3];
		
		Color.colorToHSV( mInitialColor, hsv);
				
		mCurrentColor   = mInitialColor;

        // Must run before setHueColorsForType, whose temperature branch copies this palette;
        // mCurrentColor is set first because the colour branch builds the gradient from it.
        initTemperatureColors();

        setHueColorsForType(isTypeTemperature);

		mPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign (Paint.Align.CENTER);
		mPaint.setTextSize (12);

        barTop = mTracker.getHeight();

    }

	protected void onFinishInflate ()
    {
        super.onFinishInflate();
    }

	private void initTemperatureColors(){
		int i = 0;
		// The cool ramp rises from (203,216,254); from position 141 i counts 1 to 117, so green
		// and blue fall fastest, reaching about (250,208,171) at 257.
		for(int pos=0; pos<258; pos++){
			if(pos<120){
				mHueBarTemperatureColors[pos] = Color.rgb((int)(203+pos/2.3), (int)(216+pos/3.07), 254);
			}else if(pos>140){
				i++;
				mHueBarTemperatureColors[pos] = Color.rgb((int)(253-i/42.6), (int)(255 - i / 2.52), (int)(255 - i / 1.4));
			}else{
				mHueBarTemperatureColors[pos] = Color.rgb(255,255,255);
			}
		}
	}

	/* *
	 *  This method is used to notify the listeners that color has been changed
	 * */
	 public void notifyListeners (String key, int color)
    {
        // Calls every registered listener synchronously on the caller's thread.
        Collection<OnColorChangedListener> listenerCollection   = mListeners.keySet();
        Iterator<OnColorChangedListener>   it                   = listenerCollection.iterator ();

        while (it.hasNext())
        {
            it.next().colorChanged(key,color);
        }
    }

	private void notifySaturationBar( float currentX) {
		int position;
        position = getPositionin256(currentX);
		
    	// A position of 256 at the right end clamps to the last gradient entry; a negative one
    	// sends nothing.
    	if(position >= 256) position = 255;
		else if(position < 0) return;
    	
    	notifyListeners("", mMainColors[position]);
	}

    /* *
     * Called when need redraw of bar
     * */
    protected void onDraw (Canvas canvas)
    {
        // In light-receipts mode nothing is drawn.
        if(lightReceiptsShown) {

        }else {
            leftOffset = (float) (mTracker.getWidth() / 2);

            // Recomputed in floating point on every draw, so touches handled afterwards use the
            // drawn stripe width.
            FACTOR = (float) WIDHT_DP / (float) 256;
            for (int i = 0; i < 256; i++) {
                mPaint.setColor(mHueBarColors[i]);
                // Each stripe is one pixel wider than its spacing so neighbours overlap and leave
                // no gaps when FACTOR is fractional.
                mPaint.setStrokeWidth(FACTOR + 1);

                canvas.drawLine(leftOffset + (i * FACTOR), barTop, leftOffset + (i * FACTOR), barTop + BAR_HEIGHT, mPaint);
            }

            if (selectorVisible == true) {
                mPaint.setColor(Color.BLACK);

                mPaint.setStrokeWidth(3);

                canvas.drawLine(mTracker1Left + (mTracker.getWidth() / 2), barTop, mTracker1Left + (mTracker.getWidth() / 2), barTop + BAR_HEIGHT, mPaint);
            }

            canvas.drawBitmap(mTracker, mTracker1Left, 0, new Paint());

            if (!isTypeTemperature ) {
                // The lower tracker is drawn at offsetY and its bar one tracker height further
                // down, mirroring the top tracker and bar.
                float offsetY = BAR_HEIGHT + mTracker.getHeight() + paddingBetweenBars;
                // DRAW THE BAR OF SATURATION
                for (int i = 0; i < 256; i++) {
                    mPaint.setColor(mMainColors[i]);
                    mPaint.setStrokeWidth(FACTOR + 1);
                    canvas.drawLine(leftOffset + (i * FACTOR), mTracker.getHeight() + offsetY, leftOffset + (i * FACTOR), mTracker.getHeight() + offsetY + BAR_HEIGHT, mPaint);
                }

                if (selectorVisible) {
                    mPaint.setColor(Color.BLACK);
                    mPaint.setStrokeWidth(3);
                    canvas.drawLine(mTracker2Left + (mTracker.getWidth() / 2), offsetY + mTracker.getHeight(), mTracker2Left + (mTracker.getWidth() / 2), offsetY + mTracker.getHeight() + BAR_HEIGHT, mPaint);
                }

                canvas.drawBitmap(mTracker, mTracker2Left, offsetY, new Paint());
            }
        }
    }

	/* *
	* Measure the layout
	* */
    protected void onMeasure (int widthMessureSpec, int heightMeasureSpec)
    {
        super.onMeasure (widthMessureSpec, heightMeasureSpec);
        int width  = MeasureSpec.getSize(widthMessureSpec);

        if(isLandscape){
            // Reserves one tracker width so half a tracker can overhang each end of the bar.
            WIDHT_DP = width - mTracker.getWidth();
        }else{
            WIDHT_DP = width - mTracker.getWidth();
        }

        FACTOR = WIDHT_DP/256;

        // With mInitTracker 50 and WIDHT_DP 500 the tracker's left edge becomes 250.
        mTracker1Left = (mInitTracker*WIDHT_DP)/100;
        mTracker2Left = (mInitSecondTracker*WIDHT_DP)/100;
    }

	/* *
	  * On Screen Touch: when it touch the screen of device
	  *  */
    public boolean onTouchEvent (MotionEvent event)
    {
        super.onTouchEvent (event);

        float currentX = 0;

        float currentY = 0;

        currentX = event.getX ();

        currentY = event.getY ();

        boolean changeInMainColors = false;

        // Verify if the touch position is correct
        if(currentX <(mTracker.getWidth()/2) )
        {
            currentX = (mTracker.getWidth() / 2);
        }

        if(currentX >(FACTOR*256)+(mTracker.getWidth()/2) )
        {
            currentX = (FACTOR * 256+(mTracker.getWidth()/2));
        }

        // Touches above the bottom of the top bar move tracker 1, touches below the gap move
        // tracker 2, and touches in the gap move neither but still reach the notification steps
        // below.
        if(currentY < mTracker.getHeight()+BAR_HEIGHT) {
            mTracker1Left=currentX-(mTracker.getWidth()/2);
            changeInMainColors = true;
        }else if(currentY > mTracker.getHeight()+BAR_HEIGHT+paddingBetweenBars) {
            mTracker2Left=currentX-(mTracker.getWidth()/2);
        }

        // Subtracts a fixed 10 stripes; with FACTOR 2 and x 100 the index is 40. The check keeps
        // it inside mHueBarColors and skips index 0.
        int index = (int) (((currentX / FACTOR)-10));
        if(index>0 && index < mHueBarColors.length && changeInMainColors)
        {
                mCurrentColor = mHueBarColors[index];
                notifyListeners("",mCurrentColor);
            index = index-4;
                Log.d("index", index + "-" + mHueBarColors.length);

        }
        // Rebuilds the lower gradient on every touch, so a hue change also recolours the second
        // bar.
        customMainColor(mCurrentColor);

        if(changeInMainColors){
            notifyListeners("",mCurrentColor);
        }else if(!isTypeTemperature){
            notifySaturationBar(currentX);
        }
        invalidate();

        // Returning true keeps the view receiving the rest of the gesture's events.
        return true;
    }

	/**
	 * Truncated percentage: min 20, max 520, current 270 gives 50; values outside the range go
	 * below 0 or above 100, and equal bounds divide by zero in float, which casts to 0 for NaN or
	 * to an int extreme for infinity.
	 */
	private int getPercentageForRange (int minimum, int maximum, float current)
	{
		int result   = (int)((current - (float)minimum) / ((float)maximum - (float)minimum) *100);
		return result;
	}

	public void registerListener (OnColorChangedListener listener)
    {
        mListeners.put (listener, listener);
    }

    /**
     * Replaces both initial and current colour and recolours the lower bar; tracker positions are
     * unchanged.
     */
    public void setCurrentColor (int mCurrentColor) {
        this.mInitialColor = mCurrentColor;
        this.mCurrentColor = mCurrentColor;

        customMainColor(mCurrentColor);
        invalidate();
    }

	private void setHueColorsForType(boolean isTypeTemperature) {
		// The branch reads the field, so callers set isTypeTemperature before calling.
		if(!this.isTypeTemperature){
			int   index   = 0;

			// Six ramps of 43 steps (0 to 252 by 6) run red to yellow, green, cyan, blue, magenta
			// and back toward red.
			for (float i = 0; i < 256; i += 6) {
				mHueBarColors[index] = Color.rgb(255, (int) i, 0);
				index++;
			}

			for (float i = 0; i < 256; i += 6) {
				mHueBarColors[index] = Color.rgb((255 - (int) i), 255, 0);
				index++;
			}

			for (float i = 0; i < 256; i += 6) {
				mHueBarColors[index] = Color.rgb(0, 255, (int) i);
				index++;
			}

			for (float i = 0; i < 256; i += 6) {
				mHueBarColors[index] = Color.rgb(0, 255 - (int) i, 255);
				index++;
			}

			for (float i = 0; i < 256; i += 6) {
				mHueBarColors[index] = Color.rgb((int) i, 0, 255);
				index++;
			}

			for (float i = 0; i < 256; i += 6) {
				mHueBarColors[index] = Color.rgb(255, 0, (255 - (int) i));
				index++;
			}

            customMainColor(mCurrentColor);
        } else {
            for (int i=0; i<258; i++) {

                mHueBarColors[i] = mHueBarTemperatureColors[i];
            }
		}

	}

	public void setTopbarForHue (int hue, int saturation)
	{
		// Hue 180 becomes 50 percent; saturation is already a percentage. Tracker 1 moves at the
		// next onMeasure, tracker 2 now from the current WIDHT_DP, and nothing is redrawn here.
		mInitTracker = (int) ((hue/360f)*100);
		mInitSecondTracker = saturation;
		float[] initialHSV = new float[3];
		initialHSV[0]= hue;
		initialHSV[1]=100;
		initialHSV[2]=100;
		customMainColor(Color.HSVToColor(initialHSV));

        mCurrentColor = Color.HSVToColor(initialHSV);

		mTracker2Left = (mInitSecondTracker*WIDHT_DP)/100;
	}

	/**
	 * Stored as a percentage and applied at the next onMeasure.
	 */
	public void setTopbarPosition (int position)
	{
		mInitTracker = position;
	}

	/**
	 * Values other than the three type constants change nothing.
	 */
	public void setType(int type)
	{
		if(type == TYPE_TEMPERATURE){
			isTypeTemperature = true;
			lightReceiptsShown = false;

			setHueColorsForType(isTypeTemperature);

			invalidate();
		}else if(type == TYPE_COLOR){
			isTypeTemperature = false;
			lightReceiptsShown = false;
			setHueColorsForType(isTypeTemperature);
			// Parks the lower tracker at the right end, the full-colour end of the gradient.
			mTracker2Left =(FACTOR*256);
			invalidate();
		}else if(type == TYPE_LIGHTRECEIPTS){
            lightReceiptsShown = true;
			invalidate();
		}
	}

	public void unregisterListener (OnColorChangedListener listener)
    {
        mListeners.remove (listener);
    }

}
