// Stand-in for the Wearable Support Library UI (com.google.android.support:wearable, not served by any registry): only
// the members this app calls.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list whose rows report taps to its ClickListener, as does a tap above the first row. */
public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public abstract static class Adapter extends RecyclerView.Adapter<WearableListView.ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener mClickListener;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain vertical list; the library's WearableListView also centres and snaps its rows,
        // which this stub does not.
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onClick((ViewHolder) getChildViewHolder(v));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mClickListener != null
                && (getChildCount() == 0 || event.getY() < getChildAt(0).getTop())) {
            mClickListener.onTopEmptyRegionClick();
        }
        return super.onTouchEvent(event);
    }
}
