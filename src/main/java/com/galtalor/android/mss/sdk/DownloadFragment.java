/*
 * Bottom sheet for exporting a recorded clip. It shows the start time passed to showPopup, lets
 * the user pick a duration in whole minutes, and on tap asks the video API to prepare the export.
 * The success callback hands the returned URL to the download manager under a generated filename,
 * and the error callback shows a snackbar; both close the sheet. Camera site, device, label,
 * locale and time zone come from the hosting activity's manager configuration, and the request
 * carries this fragment's tag so onDestroyView can stop it.
 */
package com.galtalor.android.mss.sdk;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.galtalor.android.mss.sdk.model.ApiException;
import com.galtalor.android.mss.sdk.model.WsMsgVideoDownloadReady;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadFragment extends BottomSheetDialogFragment {
    private static final String TAG = "DownloadFragment";

    private static final String K_TIME = "time";
    private Button mDownload;
    private SimpleDateFormat mDatetime;
    private TextView mDurationView;
    private SeekBar mDurationSeekbar;
    private ProgressBar mProgress;
    /**
     * Clip start in epoch milliseconds; 0 means now, resolved in onCreateView.
     */
    private long mTimeMs = 0L;

    static boolean isShown(final FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(TAG) != null;
    }

    static void showPopup(final FragmentManager fragmentManager, final long timeMs) {
        Bundle args = new Bundle();
        args.putLong(K_TIME, timeMs);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(DownloadFragment.TAG);
        // Acts as a toggle: if the sheet is already there, this call removes it instead of opening
        // a second one.
        if(prev != null) {
            transaction.remove(prev).commit();
        } else {
            DownloadFragment fragment = new DownloadFragment();
            fragment.setArguments(args);
            transaction.addToBackStack(null);
            fragment.show(transaction, TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            mTimeMs = getArguments().getLong(K_TIME, 0L);
        }

        // Missing arguments or a time of 0 fall back to the current time.
        if (mTimeMs == 0L) {
            mTimeMs = System.currentTimeMillis();
        }

        View view = inflater.inflate(R.layout.galtalor_sdk_fragment_download, container, false);

        TextView startValue = view.findViewById(R.id.txt_start_value);
        mDownload = view.findViewById(R.id.btn_download);
        mDurationSeekbar = view.findViewById(R.id.duration_bar);
        mDurationView = view.findViewById(R.id.txt_duration_value);
        mProgress = view.findViewById(R.id.progress);

        setProgressTint();
        if (getContext() != null) {
            mDurationSeekbar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_IN);
        }
        mDurationSeekbar.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_IN);

        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a hosting configuration the tap does nothing.
                if (getConfiguration() != null) {
                    requestDownload(getConfiguration());
                }
            }
        });

        mDurationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seekbar positions count minutes minus one; e.g. position 4 shows "05:00".
                mDurationView.setText(String.format(Locale.getDefault(), "%02d:00", i+1));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        mDurationSeekbar.setProgress(0); // 1 minute

        if (getConfiguration() != null) {
            // Left blank when no configuration is available yet.
            startValue.setText(getDateTimeFormat(getConfiguration()).format(new Date(mTimeMs)));
        }

        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Uses the same tag that requestDownload's callback returns from getTag, tying the pending
        // export to this view's lifetime.
        Galtalor.getApi().stopRequests(TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newOrientation = newConfig.orientation;

        // Hides the sheet's content in landscape and shows it again in portrait.
        int visibility = (newOrientation ==  Configuration.ORIENTATION_LANDSCAPE) ? View.GONE : View.VISIBLE;

        if(getView() != null) {
            getView().setVisibility(visibility);
        }

    }

    private void setProgressTint() {
        if (getContext() != null) {
            mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_IN);
        }
    }

    private SimpleDateFormat getDateTimeFormat(CameraPlayerConfiguration configuration) {
        // Built once and cached, so the 24-hour choice, locale and camera time zone are read on
        // first use only; times show in the camera's zone, not the phone's.
        if (mDatetime == null) {
            if (DateFormat.is24HourFormat(getContext())) {
                mDatetime = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", configuration.getLocale());
            } else {
                mDatetime = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", configuration.getLocale());
            }
            mDatetime.setTimeZone(configuration.getCameraDevice().getTimezone());
        }
        return mDatetime;
    }

    private int getDuration() {
        // Seconds for the API: position plus one minutes, capped at 600; e.g. position 2 gives
        // 180, and position 12 would give 780, cut to 600.
        return Math.min(600, (mDurationSeekbar.getProgress()+1)*60);
    }

    private String getFilename(CameraPlayerConfiguration configuration) {
        if (getContext() != null) {
            SimpleDateFormat formatter = Utils.getDateTimeFilenameFormat(getContext(),
                    configuration.getLocale(),
                    configuration.getCameraDevice().getTimezone());

            String dateTime = formatter.format(new Date(mTimeMs));
            // e.g. seekbar position 2 ends the name with " 3min.mp4".
            String filename = configuration.getCameraDevice().getLabel()
                    + " "
                    + dateTime
                    + " "
                    + (mDurationSeekbar.getProgress() + 1)
                    + "min.mp4";

            String filenameLite = configuration.getCameraDevice().getLabel() + ".mp4";

            // Names over 127 characters fall back to the label alone plus ".mp4".
            return filename.length() > 127 ? filenameLite : filename;
        } else {
            // Without a context the name cannot be formatted.
            return null;
        }
    }

    private void requestDownload(final CameraPlayerConfiguration configuration) {
        // Swapping the button for the spinner blocks a second request while this one runs; the
        // sheet is dismissed in both callbacks rather than restored.
        mDownload.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);

        // The API takes whole seconds; e.g. 12,345,678 ms becomes 12,345.
        final long datetime = mTimeMs / 1000;
        final int duration = getDuration();

        Galtalor.getApi().video.downloadVideo(configuration.getCameraDevice().getSiteId(),
                configuration.getCameraDevice().getDeviceId(),
                datetime,
                duration)
                .subscribe(new ApiCallback<WsMsgVideoDownloadReady>() {
                    @Override
                    public void onApiLoading(boolean loading) {
                        super.onApiLoading(loading);
                    }

                    @Override
                    public void onApiError(ApiException exception) {
                        // The snackbar goes on the activity's content view, not this sheet, so it
                        // stays visible after the dismiss below.
                        if (getActivity() != null) {
                            View view = getActivity().findViewById(android.R.id.content);
                            if (view != null) {
                                Snackbar.make(view, exception.getLocalizedMessage(), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                        DownloadFragment.this.dismiss();
                    }

                    @Override
                    public void onApiSuccess(WsMsgVideoDownloadReady response) {
                        String downloadUrl = response.getExportDownloadUrl();
                        if (getContext() != null) {
                            // Enqueued only while attached to a context; the sheet closes either
                            // way.
                            Utils.downloadManagerAddFile(Uri.parse(downloadUrl), getContext(), "Lorvivik Videos", getFilename(configuration));
                        }
                        DownloadFragment.this.dismiss();
                    }

                    @Override
                    public String getTag() {
                        return TAG;
                    }
                });
    }

    /**
     * Assumes the hosting activity implements GaltalorCameraPlayerHost; any other host throws
     * ClassCastException.
     */
    private GaltalorCameraPlayerHost getCameraHost(){
        return (GaltalorCameraPlayerHost) getActivity();
    }

    private CameraManagerFragment getManager() {
        // Null when the host or its manager is missing, so getConfiguration yields null and
        // callers skip their work.
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    private CameraPlayerConfiguration getConfiguration() {
        return getManager() != null ? getManager().getPlayerConfiguration() : null;
    }
}
