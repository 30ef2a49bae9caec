/*
 * Shows a grid of a camera's timeline events between a start and a stop time, driven by
 * LibraryDailyFragmentViewModel. newInstance packs the times and an upsell flag into arguments;
 * onCreateView reads the camera configuration through the hosting activity's manager, initialises
 * the view model, subscribes to its streams on the main thread and requests the events. The inner
 * adapter draws two kinds of cells: storage-provider cells and ordinary event cells with time,
 * type icon and sprite thumbnail. Subscriptions live in one CompositeDisposable, cleared when the
 * view is destroyed and disposed with the fragment.
 */
package com.galtalor.android.mss.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galtalor.android.mss.sdk.analytics.AnalyticsInterface;
import com.galtalor.android.mss.sdk.analytics.AnalyticsProvider;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This class displays a list of events of a device for a date.
 */

public class LibraryDailyFragment extends Fragment {

    /**
     * Holds every view-model subscription made in onCreateView so they can be dropped together in
     * onDestroyView and onDestroy.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private EventGridAdapter mAdapter;
    private GridView mEventsGridView;
    private LinearLayout mNoneEvents;
    private ProgressBar progressSpinner;
    /**
     * Created lazily on the first formatted time, with the configuration's locale and the camera's
     * time zone, then reused for every cell.
     */
    private SimpleDateFormat sdf;

    private LibraryDailyFragmentViewModel viewModel;

    private static final String TAG_START = "start";
    private static final String TAG_STOP = "stop";

    private static final String TAG_UPSELL = "upsell";

    /**
     * The values are read back in onCreateView to initialise the view model and the first refresh;
     * the flag decides whether the upsell button is shown.
     */
    static LibraryDailyFragment newInstance(long start, long stop, boolean needUpsell) {
        Bundle arguments = new Bundle();
        arguments.putLong(TAG_START, start);
        arguments.putLong(TAG_STOP, stop);
        arguments.putBoolean(TAG_UPSELL, needUpsell);
        LibraryDailyFragment fragment = new LibraryDailyFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private Calendar cal;

    /**
     * Built once and cached: if the configuration is missing on the first call, the device's
     * default zone stays in use even after a configuration appears.
     */
    private Calendar getCalendar() {
        if (cal == null) {
            if (getConfiguration() != null) {
                cal = new GregorianCalendar(getConfiguration().getCameraDevice().getTimezone());
            } else {
                cal = new GregorianCalendar(TimeZone.getDefault());
            }
        }
        return cal;
    }

    /**
     * Takes seconds since the epoch and scales them to milliseconds; with a UTC camera, 3600
     * becomes 3,600,000 ms and formats as 01:00. Without a configuration it returns an empty
     * string.
     */
    private String getEventTime(long timeInSec) {
        if (getConfiguration() != null) {
            if (sdf == null) {
                sdf = new SimpleDateFormat("HH:mm", getConfiguration().getLocale());
                sdf.setTimeZone(getConfiguration().getCameraDevice().getTimezone());
            }
            Calendar calTime = getCalendar();
            calTime.setTimeInMillis(timeInSec * 1000L);
            return sdf.format(calTime.getTime());
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(this).get(LibraryDailyFragmentViewModel.class);

        View view = inflater.inflate(R.layout.galtalor_sdk_fragment_library_day, container, false);

        // Initialisation is skipped when the host has no configuration or the fragment has no
        // arguments; the subscriptions below are still made.
        if (getConfiguration() != null && getArguments() != null) {
            viewModel.init(
                    Galtalor.getApi().storage,
                    getConfiguration().getCameraDevice().getSite(),
                    getConfiguration(),
                    getArguments().getLong(TAG_START),
                    getArguments().getLong(TAG_STOP)
            );
        }

        view.findViewById(R.id.imageView_provider).setOnClickListener(v -> viewModel.onClickStorage());

        // Opens the app named by the emitted package: its launch intent if installed, otherwise
        // the store page through the market scheme, falling back to the web store page when no
        // activity handles market links.
        compositeDisposable.add(viewModel.getOpenApp().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(packageName -> {
                    if (getActivity() != null) {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                            startActivity(launchIntent);//null pointer check in case package name was not found
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    }
                }));

        compositeDisposable.add(viewModel.getStorageRessource().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(resourceId ->
                ((ImageView) view.findViewById(R.id.imageView_provider)).setImageResource(resourceId)));

        compositeDisposable.add(viewModel.getHasStorage().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(hasStorage -> {
            view.findViewById(R.id.imageView_provider).setVisibility(hasStorage ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.textView_storage).setVisibility(hasStorage ? View.VISIBLE : View.GONE);
        }));

        // Results are posted to the main thread, so they arrive after onCreateView returns, by
        // which time the grid, adapter, spinner and empty notice below are assigned. An empty list
        // only hides the grid; the spinner and empty notice are left to setSpinnerVisible.
        compositeDisposable.add(viewModel.getEvents().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(events -> {
            if (events.size() == 0) {
                mEventsGridView.setVisibility(View.GONE);
            } else {
                progressSpinner.setVisibility(View.GONE);
                mNoneEvents.setVisibility(View.GONE);
                mEventsGridView.setVisibility(View.VISIBLE);
                mAdapter.refresh(events);
            }
        }));


        // The empty notice starts hidden and is shown only by setSpinnerVisible(false) when the
        // adapter holds no events.
        mNoneEvents = (LinearLayout) view.findViewById(R.id.events_none);
        mNoneEvents.setVisibility(View.GONE);

        mEventsGridView = (GridView) view.findViewById(R.id.events_gridview);
        Button upsellButton = (Button) view.findViewById(R.id.btn_upsell);

        mAdapter = new EventGridAdapter();
        mEventsGridView.setAdapter(mAdapter);
        progressSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);

        progressSpinner.setVisibility(View.VISIBLE);

        // Without arguments no refresh is requested and the upsell button keeps its layout
        // visibility.
        if (getArguments() != null) {
            refresh(getArguments().getLong(TAG_START), getArguments().getLong(TAG_STOP));
            // With upsell requested, the button replaces the empty notice; a click logs an
            // analytics event when analytics is available and asks the host to present the upsell.
            if (getArguments().getBoolean(TAG_UPSELL, false)) {
                upsellButton.setVisibility(View.VISIBLE);
                mNoneEvents.setVisibility(View.GONE);
                upsellButton.setOnClickListener(v -> {
                    AnalyticsInterface analytics = AnalyticsProvider.Companion.getAnalyticsInstance();
                    if (analytics != null) {
                        analytics.event(R.string.Btn_CameraPlayer_Library_UpsellServices);
                    }
                    if (getCameraHost() != null) {
                        getCameraHost().presentUpsell();
                    }
                });
            } else {
                upsellButton.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Must be called after onCreateView, since the view model is assigned there.
     */
    void refresh(long startTime, long stopTime) {
        viewModel.refreshEvents(startTime, stopTime);
    }

    /**
     * Shows the spinner if visible is true. Hides the spinner otherwise
     */
    void setSpinnerVisible(boolean visible) {
        // Relies on onCreateView having set the spinner and adapter; hiding the spinner shows the
        // empty notice only if the adapter currently holds no events.
        if (visible) {
            progressSpinner.setVisibility(View.VISIBLE);
        } else {
            progressSpinner.setVisibility(View.GONE);
            if (mAdapter.mEvents.size() == 0) {
                mNoneEvents.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Assumes the hosting activity implements GaltalorCameraPlayerHost; any other host makes this
     * cast throw.
     */
    private GaltalorCameraPlayerHost getCameraHost() {
        return (GaltalorCameraPlayerHost) getActivity();
    }

    /**
     * Returns null when the activity is detached, which makes getConfiguration return null too.
     */
    private CameraManagerFragment getManager() {
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    private CameraPlayerConfiguration getConfiguration() {
        return getManager() != null ? getManager().getPlayerConfiguration() : null;
    }

    private class EventGridAdapter extends BaseAdapter {

        private List<GaltalorTimelineEvent> mEvents = new ArrayList<>();
        /**
         * View type of provider cells; ordinary events use 1, and both stay below
         * getViewTypeCount, as BaseAdapter requires, so recycled views always match the cell's
         * layout.
         */
        private int storageProviderType = 0;

        /**
         * Compares by List.equals, so an equal list causes no redraw; a different one replaces the
         * held list and redraws the grid.
         */
        void refresh(List<GaltalorTimelineEvent> list) {
            if (!mEvents.equals(list)) {
                mEvents = list;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public GaltalorTimelineEvent getItem(int i) {
            return mEvents.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Derived from the hash of the event's id string rather than its position.
            return getItem(i).getId().hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isProviderEvent() ? storageProviderType : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GaltalorTimelineEvent event = getItem(position);

            final LayoutInflater inflater = LayoutInflater.from(LibraryDailyFragment.this.getContext());

            // Provider cells show the storage image from the view model's current value, and a
            // click opens storage, the same action as the provider icon above the grid.
            if (getItemViewType(position) == storageProviderType) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.galtalor_sdk_provider_event, parent, false);
                }
                if (convertView.findViewById(R.id.image_view) != null) {
                    ((ImageView) convertView.findViewById(R.id.image_view)).setImageResource(viewModel.getStorageRessource().getValue());
                }


                if (event.isProviderEvent()) {
                    convertView.setOnClickListener(v -> viewModel.onClickStorage());
                }

            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.galtalor_sdk_library_event, parent, false);
                }
                final View tmpView = convertView;

                // A listener is set on every bind, so a recycled view always plays the event at
                // its current position; getItem is called at click time and reads the list held
                // then.
                convertView.setOnClickListener(v -> {
                    AnalyticsProvider.event(R.string.Btn_CameraPlayer_Library_PlayEvent);
                    if (getManager() != null) {
                        getManager().requestEvent(getItem(position));
                    }
                });

                // Update the TextView
                TextView time = tmpView.findViewById(R.id.event_time);
                if (time != null) {
                    time.setText(getEventTime(event.getStartTime()));
                }

                // Set the event type picture according to the event type
                int picTypeEvent = R.drawable.ic_event_motion_layer;

                // Type 3 gets the smoke drawable and type 4 the tag drawable; any other type keeps
                // the motion drawable.
                int sub_type = event.getType();
                switch (sub_type) {
                    case 3:
                        picTypeEvent = R.drawable.ic_event_smoke_layer;
                        break;
                    case 4:
                        picTypeEvent = R.drawable.ic_event_tag_layer;
                        break;
                    default:
                        break;
                }

                // set the event's picture
                ImageView picType = (ImageView) tmpView.findViewById(R.id.pic_type_event);
                if (LibraryDailyFragment.this.getContext() != null && picType != null) {
                    picType.setImageDrawable(ContextCompat.getDrawable(LibraryDailyFragment.this.getContext(), picTypeEvent));
                }

                // Without a configuration there is no camera device to build the media URL, so the
                // thumbnail is left as it was.
                if (getConfiguration() != null) {
                    // update the picture of the video (sprite mode)
                    final SpriteCircleImageView pic = (SpriteCircleImageView) tmpView.findViewById(R.id.event_pic);
                    if (pic != null) {
                        String url = BaseData.getMediaUrl(event, getConfiguration().getCameraDevice(), "sprite");

                        GaltalorGlideUrlNoToken glideUrl = new GaltalorGlideUrlNoToken(url);

                        // The placeholder shows while loading; DATA keeps the downloaded bytes on
                        // disk, and the cache key drops the query string, so sprite images are
                        // cached by path.
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.drawable.ic_progress)
                                .diskCacheStrategy(DiskCacheStrategy.DATA);
                        // The cache key drops the query string (see GaltalorGlideUrlNoToken), so
                        // sprite images are cached by path. DATA caches the original downloaded
                        // bytes.
                        Glide.with(LibraryDailyFragment.this.getContext()).asBitmap().apply(options).load(glideUrl).into(new SpriteCircleImageView.SpriteViewTarget(pic));
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing keeps the container usable, so a recreated view can add new subscriptions in
        // onCreateView.
        compositeDisposable.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model may be null if no view was ever created; dispose makes the container drop
        // any later additions.
        if (viewModel != null) {
            viewModel.onDestroy();
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
