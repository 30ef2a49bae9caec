/*
 * Records mono AAC audio from the microphone into one fixed cache file and uploads it when
 * recording stops. Calls run prepare, start, then stop; start prepares by itself when no recorder
 * exists. stop always releases the recorder, so each new clip needs a new prepare.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.media.MediaRecorder;

import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;

import java.io.File;
import java.io.IOException;

public class PushToTalkRecorder {

    private static final String TAG = "PushToTalkRecorder";
    /**
     * A single fixed name, so every clip overwrites the previous one in the cache directory.
     */
    private static final String TEMP_AUDIO_FILENAME = "galtalor_ppt.tmp.aac";

    private MediaRecorder mRecorder;
    private boolean mRecordInProgress = false;

    PushToTalkRecorder() {

    }

    public void prepare(Context context) throws IOException, IllegalStateException {
        File temp = getAudioTempFile(context);
        // Removes the old clip so the length check in stop sees only this recording.
        temp.delete();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 32 * 1024 = 32768 bits per second.
        mRecorder.setAudioEncodingBitRate(32 * 1024); //32kb for the compression while recording
        mRecorder.setAudioSamplingRate(16000); //16kHz sampling rate
        mRecorder.setAudioChannels(1);
        mRecorder.setOutputFile(getAudioTempFile(context).getAbsolutePath());
        mRecorder.prepare();
    }

    public void start(Context context) throws IOException, IllegalStateException {
        // A second start during a recording is ignored.
        if (mRecordInProgress) {
            return;
        }
        if (mRecorder == null) {
            prepare(context);
        }
        mRecordInProgress = true;
        mRecorder.start();
    }

    public void stop(Context context, GaltalorDeviceVideo device) {
        if (mRecordInProgress) {
            mRecordInProgress = false;
            try {
                mRecorder.stop();
                File temp = getAudioTempFile(context);
                // An empty file is not uploaded; the upload callback uses the fragment's tag, so
                // stopping that tag's requests also stops the upload.
                if (temp.length() > 0) {
                    Galtalor.getApi().video.pushToTalk(device.getSiteId(), device.getDeviceId(), temp).subscribe(new ApiCallback<Object>() {
                        @Override
                        public String getTag() {
                            return PushToTalkFragment.TAG;
                        }
                    });
                }
            } catch (RuntimeException e) {
                //recording failure can arise if recording is too short, stop is delayed, micro not available
                getAudioTempFile(context).delete();
                // The error is logged only; callers get no exception from stop.
                GaltalorLog.e(TAG, "Send PPT file failed.", e);
            }
        }
        // Runs even when no recording took place, so a prepared but never started recorder is
        // still released.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private File getAudioTempFile(Context context) {
        return new File(context.getCacheDir(), TEMP_AUDIO_FILENAME);
    }
}
