/*
 * Hosts the controls for one Hue lamp: an arc bar for intensity, a linear bar for a timer and a
 * round bulb view with a type image. The arc runs from 0 at the top (full intensity) to 180 at the
 * bottom (off). The setters take percent and seconds and convert them into bar positions, and the
 * getters convert them back. Bar moves, releases and bulb clicks are forwarded to the registered
 * listener, which may be absent. When the arc reaches its bottom end, the timer bar and both of
 * its labels are hidden.
 */
package com.lorvivik.drarefen.view.hue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.arcseekbar.EPArcSeekBar;
import com.drarefen.arcseekbar.EPLabelledArcSeekBar;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Custom Android Widget for controlling HUE Lights.
 * This custom widget is responsible for displaying Hue light types, changing the intensity and the timer of the lamp
 *<p/>
 * This widget delegates the state changes to the {@link HueLightWidgetListenerI}
 */
public class HueLightWidget extends RelativeLayout implements View.OnClickListener,
     EPArcSeekBar.OnEPArcSeekBarChangedListener, SeekBar.OnSeekBarChangeListener {

   /**
    * Null until registerListener is called; every callback checks it before forwarding.
    */
   private HueLightWidgetListenerI mListner;

   /**
    * Arc position from 0 to 180, where 0 means 100% intensity.
    */
   private EPLabelledArcSeekBar mIntensity;
   /**
    * Progress is read in steps of 10 that map to whole minutes, with 100 meaning ten minutes.
    */
   private SeekBar mTimer;
   /**
    * The title and label are hidden and shown together with the timer bar; the label is also
    * shifted sideways to follow the thumb.
    */
   private TextView mTimerTitle, mTimerLabel;

   private ImageView mHueTypeImage;

   private CircleImageView mHueType;

   /**
    * Last colour passed to setLampColor, returned unchanged by getColor.
    */
   private int mColor;


   /**
    * Both bars report through onProgressChanged with the arc position (0 to 180), not a
    * percentage.
    */
   public interface HueLightWidgetListenerI extends IDeviceViewListener{
      /**
       * With Change in intensity of lamp
       *  @param seekbarValue seek bar value
       */
      void onProgressChanged(int seekbarValue);

      /**
       * when user stop touching the seekbar of lamp ARC view
       */
      void onStopTrackingTouch();

      /**
       * when user clicks on lamp image
       */
      void onBulbClicked();

   }


   /**
    * @see  android.view.View#View(android.content.Context)
    */
   public HueLightWidget(Context context) {
      super(context);
      init(context);
   }

   /**
    * @see  android.view.View#View(android.content.Context, android.util.AttributeSet)
    */
   public HueLightWidget(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   /**
    * @see  android.view.View#View(android.content.Context, android.util.AttributeSet , int)
    */
   public HueLightWidget(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   /**
    * Register the listener.
    * @param listner
    */
   public void registerListener(HueLightWidgetListenerI listner){
      mListner = listner;
   }


   /**
    * Initilise the view attributes
    */
   private void init(Context context){
      LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating with attachToRoot true puts the layout's children directly under this
      // RelativeLayout, so the findViewById calls below must come after this line.
      li.inflate(R.layout.controllable_huelight, this, true);

      //init intensity
      mIntensity = findViewById(R.id.seekbar_intensity);
      // Start and end labels are taken from string resources through the app-wide context and
      // upper-cased, to match the arc's top and bottom ends.
      mIntensity.setStartText(Connexoon.CONTEXT.getString(R.string.tahoma_view_agenda_agenda_js_agenda_status_on).toUpperCase());
      mIntensity.setEndText(Connexoon.CONTEXT.getString(R.string.tahoma_view_agenda_agenda_js_agenda_status_off).toUpperCase());
      mIntensity.setThumb(R.drawable.hue_seek_thumb);
      mIntensity.setOnProgressChangedListener(this);
      mIntensity.setTextColor(ContextCompat.getColor(Connexoon.CONTEXT, R.color.lorvivik_device_yellow));

      mHueType = findViewById(R.id.huetype);
      mHueTypeImage = findViewById(R.id.huetypeImage);

      //init timer
      mTimer = findViewById(R.id.timer);
      mTimerTitle = findViewById(R.id._minutes);
      mTimerLabel = findViewById(R.id.minutes);

      // Both bulb views send clicks to onClick, which forwards them as onBulbClicked.
      mHueType.setOnClickListener(this);
      mHueTypeImage.setOnClickListener(this);
      mTimer.setOnSeekBarChangeListener(this);

   }

   /**
    * Fills the round bulb view with the given colour and draws a black border of width 5 around
    * it.
    */
   public void setLampColor(int color){
      mColor = color;
      mHueType.setFillColor(color);
      mHueType.setBorderColor(android.graphics.Color.BLACK);
      mHueType.setBorderWidth(5);
   }


   public void setTimer(int timer){
      if (timer < 0){
         return;
      }
      // Seconds become bar progress: 300 s gives 50, and getTimerInSeconds maps 50 back to 300. 90
      // s gives 15, which reads back as 120.
      mTimer.setProgress(timer / 6);
      setTimerText(timer);
   }

   public void setIntensity(int intensity){
      // Percent becomes arc position: 75% gives (100 - 75) * 1.8 = 45, and 0% gives 180, which
      // hides the timer on the next line.
      float val = (100 - intensity)  * 1.8f;
      mIntensity.setProgress(val);
      setTimerVisibility(180- (int) val);
   }

   public void setLampType(EPOSDevicesStates.HueLampType hueType){
      setLampType(hueType, true);
   }

   public void setLampType(EPOSDevicesStates.HueLampType hueType, boolean shouldDisplay){
      // The bitmap comes from DeviceImageHelper for the given type.
      mHueTypeImage.setImageBitmap(DeviceImageHelper.getImageForHueType(hueType, true));
      mHueTypeImage.setVisibility(shouldDisplay ? VISIBLE : GONE);
   }

   public void isNotHueDevice(){
       // Only the bitmap is cleared; the view's visibility is left as it was.
       mHueTypeImage.setImageBitmap(null);
   }

   public void setLampImage(int hue_d_colormixing, boolean exists){
      mHueTypeImage.setImageResource(hue_d_colormixing);

      mHueTypeImage.setVisibility(exists ? VISIBLE : GONE);
   }

   /**
    * Unlike the two-argument form, this leaves visibility unchanged.
    */
   public void setLampImage(int hue_d_colormixing){
      mHueTypeImage.setImageResource(hue_d_colormixing);
   }

   
   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.huetype || v.getId() == R.id.huetypeImage){
         if (mListner != null){
            mListner.onBulbClicked();
         }
      }
   }

   @Override
   public void onProgressChanged(EPArcSeekBar seekBar, float progress) {
      // When the arc reaches 180 (intensity 0), the difference is 0 and the timer is hidden.
      setTimerVisibility(180 - mIntensity.getProgress());

      if(mListner != null){
         mListner.onProgressChanged(mIntensity.getProgress());
      }
   }

   @Override
   public void onStopTrackingTouch(EPArcSeekBar seekBar) {
      if (mListner != null){
            mListner.onStopTrackingTouch();
      }

   }


   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // The label shows the rounded-up minute value, or the off text when intensity is 0.
      setTimerText(getTimerInSeconds());

      setMarginsForTimer();

      if(mListner != null){
         // The arc position is sent here too; the timer value itself is available through
         // getTimerInSeconds.
         mListner.onProgressChanged(mIntensity.getProgress());
      }
   }

   /**
    * Sets margins for timer
    */
   private void setMarginsForTimer() {
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mTimerLabel.getLayoutParams();
      // Left margin = progress * bar width / 115, multiplied before the integer division: progress
      // 50 on a 460 px bar gives 200 px.
      mlp.setMargins(mTimer.getProgress() * mTimer.getWidth() / 115 , 0,0, 0);  // substitute parameters for left, top, right, bottom
      mTimerLabel.setLayoutParams(mlp);
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {

   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      if (mListner != null){
            mListner.onStopTrackingTouch();

      }
   }

   /**
    * hides the timer when the given value is 0, shows it otherwise
    * @param i
    */
   private void setTimerVisibility(int i) {
      if (i == 0) {
         mTimer.setVisibility(INVISIBLE);
         mTimerTitle.setVisibility(INVISIBLE);
         mTimerLabel.setVisibility(INVISIBLE);
      } else {
         // Views are switched to visible only when the bar is not visible yet.
         if (mTimer.getVisibility() != VISIBLE) {
            mTimer.setVisibility(VISIBLE);
            mTimerTitle.setVisibility(VISIBLE);
            mTimerLabel.setVisibility(VISIBLE);
         }
      }
   }

   /**
    * adds corresponding timer label text
    * @param progress
    */
   private void setTimerText(int progress){
      if (progress == 0) {
         mTimerLabel.setText(R.string.vendor_lorvivik2_hue_hue_js_commands_off);
      } else {
         // Seconds are shown as whole minutes with an apostrophe: 300 becomes 5'.
         mTimerLabel.setText((progress / 60) + "'");
      }
   }

   /**
    * timer ranges from 0 to 540 (by step of 60), then 600 if the progress is equal to 100
    *
    * @return timer in seconds
    */
   public int getTimerInSeconds() {
      // An intensity of 0 forces the timer to 0, whatever the bar position.
      if (getIntensity() == 0) {
         return 0;
      }

      int progress = mTimer.getProgress();

      if (progress == 0) {
         return 0;
      }

      // Each band of 10 rounds up to the next minute: progress 1 to 10 gives 60 s, 41 to 50 gives
      // 300 s, and 81 to 99 gives 540 s.
      if (progress <= 10) {
         return 60;
      } else if (progress <= 20) {
         return 120;
      } else if (progress <= 30) {
         return 180;
      } else if (progress <= 40) {
         return 240;
      } else if (progress <= 50) {
         return 300;
      } else if (progress <= 60) {
         return 360;
      } else if (progress <= 70) {
         return 420;
      } else if (progress <= 80) {
         return 480;
      } else if (progress <= 99) {
         return 540;
      } else if (progress == 100) {
         return 600;
      }

      // Progress above 100 falls through to 0.
      return 0;
   }


   public int getColor(){
      return mColor;
   }

   /**
    * Arc position 45 gives (180 - 45) / 180 * 100 = 75; the cast truncates, so 50 gives 72.
    */
   public int getIntensity() {
      // Seekbar is an ARC, so the highest value is located at top (position 0), and the lowest
      // value at the bottom (position 180)
      return (int) (((180 - mIntensity.getProgress()) / 180f) * 100);
   }

   public void clear() {

   }
}
