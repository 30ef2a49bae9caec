// Stand-in for the StickyListHeaders library module (package as this app imports it; not in the checkout, and no
// registry serves this package): only the members this app calls.
package stickylistheader.library.a42pix.com.stickylistheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView whose rows show the adapter's header row above the first item of each group (the header does not stay
 * pinned at the top while scrolling). Positions given to the item click listener are the adapter's.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView mList;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mList.setAdapter(adapter == null ? null : new HeaderRowsAdapter(adapter));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    /** A disabled list takes no taps. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mList.setEnabled(enabled);
    }

    /** Each row: the group's header if the row starts a group, then the item. */
    private static class HeaderRowsAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mAdapter;

        HeaderRowsAdapter(StickyListHeadersAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            View header = null;
            View item = null;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                item = row.getChildAt(row.getChildCount() - 1);
                header = row.getChildCount() == 2 ? row.getChildAt(0) : null;
                row.removeAllViews();
            } else {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
            }
            if (position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1)) {
                row.addView(mAdapter.getHeaderView(position, header, row));
            }
            row.addView(mAdapter.getView(position, item, row));
            return row;
        }
    }
}
