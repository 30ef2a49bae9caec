// Stand-in for the Wearable Support Library UI (com.google.android.support:wearable, not served by any registry): only
// the members this app calls.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Inflates the layout given by its app:rectLayout or app:roundLayout attribute (after the screen's shape) into
 * itself once attached to the window, then calls the listener. The two attributes are declared in
 * src/main/res/values/stubs.xml.
 */
public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int mRectLayout;
    private final int mRoundLayout;
    private OnLayoutInflatedListener mListener;
    private boolean mInflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        int rect = 0;
        int round = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("rectLayout".equals(attrs.getAttributeName(i))) {
                rect = attrs.getAttributeResourceValue(i, 0);
            } else if ("roundLayout".equals(attrs.getAttributeName(i))) {
                round = attrs.getAttributeResourceValue(i, 0);
            }
        }
        mRectLayout = rect;
        mRoundLayout = round;
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mInflated) {
            mInflated = true;
            // The shape is decided once, from the configuration, on attach; the library's
            // WatchViewStub decides it from the window insets instead.
            boolean round = getResources().getConfiguration().isScreenRound();
            int layout = round && mRoundLayout != 0 ? mRoundLayout : mRectLayout != 0 ? mRectLayout : mRoundLayout;
            LayoutInflater.from(getContext()).inflate(layout, this, true);
            if (mListener != null) {
                mListener.onLayoutInflated(this);
            }
        }
    }
}
