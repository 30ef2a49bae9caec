// Stand-in for the StickyListHeaders library module (package as this app imports it; not in the checkout, and no
// registry serves this package): only the members this app calls.
package stickylistheader.library.a42pix.com.stickylistheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    /** The header row of the group that holds this position. */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Positions in the same group have the same header id. */
    long getHeaderId(int position);
}
