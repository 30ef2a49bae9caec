/*
 * Feeds a side menu from a fixed list of eight entries built in the constructor, from dashboard to
 * disconnect. Each row shows the entry's icon and title. The second row also carries an unread
 * notification count badge; the last row's title is red and the others grey, and disabled entries
 * are drawn at quarter opacity. The unread count is read in init at construction and again on
 * every notifyDataSetChanged, so callers refresh the badge by calling that method.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalInteractiveNotificationManager;
import com.lorvivik.connexoon.models.MenuItem;
import com.lorvivik.drarefen.BoxUpdateManager;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    /**
     * Order matters: getView chooses the badge row by position 1 and the red title by the last
     * position.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>(7);
    private LayoutInflater mInflator;

    private int colorGrey = -1;
    private int colorRed = -1;

    private int notiSize = 0;

    public MenuAdapter() {
        super();
        mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both colours are resolved once here and reused for every row.
        colorGrey = Connexoon.CONTEXT.getResources().getColor(R.color.material_grey_500);
        colorRed = Connexoon.CONTEXT.getResources().getColor(R.color.lorvivik_device_red);
        items.add(new MenuItem(R.string.tahoma_view_dashboard_dashboard_js_dashboard_title, R.drawable.button_menu_dash_big));
        items.add(new MenuItem(R.string.tahoma_view_notification_notification_js_title, R.drawable.sl_button_messages));
        // The disabled flag for settings, and likewise for configuration below, comes from
        // blockDeviceControlOnly, evaluated once here.
        items.add(new MenuItem(R.string.settings, R.drawable.sl_button_parameters, BoxUpdateManager.getInstance().blockDeviceControlOnly()));
        items.add(new MenuItem(R.string.tahoma_view_shell_shell_js_menu_account, R.drawable.sl_button_account));
        items.add(new MenuItem(R.string.tahoma_view_shell_shell_js_menu_configuration,
                R.drawable.sl_button_configuration,
                BoxUpdateManager.getInstance().blockDeviceControlOnly()));
        items.add(new MenuItem(R.string.connexoon_menu_help, R.drawable.sl_button_help));
        items.add(new MenuItem(R.string.legal_information_title, R.drawable.icon_tahoma_menu_legal));
        items.add(new MenuItem(R.string.deconnexionbuttonkey, R.drawable.button_off));
        init();
    }

    private void init() {
        notiSize = LocalInteractiveNotificationManager.getInstance().getUnreadNotificationsSize();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TViewHolder viewHolder;
        // A recycled view without a holder tag is treated like a missing one and re-inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflator.inflate(R.layout.list_item_menu, parent, false);
            viewHolder = new TViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TViewHolder) convertView.getTag();
        }

        MenuItem menuItem = getItem(position);
        viewHolder.mIcon.setImageResource(menuItem.getIconRes());
        viewHolder.mTitle.setText(menuItem.getTitleRes());
        // Only the notifications entry shows the badge, hidden when the count is zero; for
        // example, 3 unread shows "3". Every other row hides it explicitly because views are
        // recycled.
        if (position == 1) {
            if (notiSize == 0) {
                viewHolder.mNotify.setVisibility(View.GONE);
            } else {
                viewHolder.mNotify.setText("" + notiSize);
                viewHolder.mNotify.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.mNotify.setVisibility(View.GONE);
        }
        // The last entry, disconnect, is the only row with a red title.
        if (position == getCount() - 1) {
            viewHolder.mTitle.setTextColor(colorRed);
        } else {
            viewHolder.mTitle.setTextColor(colorGrey);
        }
        // Disabled entries stay in the list but are drawn faded.
        viewHolder.mRootLayout.setAlpha(menuItem.disable() ? 0.25f : 1f);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the unread count before the base class asks the list to redraw.
        init();
        super.notifyDataSetChanged();
    }

    public MenuItem getMenuItem(int position) {
        // Returns null when position is at or past the end, unlike getItem, which passes the
        // position straight to List.get.
        if (items.size() > position) {
            return items.get(position);
        } else {
            return null;
        }
    }

    // region inner class
    private class TViewHolder {
        private LinearLayout mRootLayout;

        private ImageView mIcon;

        private TextView mTitle;

        private TextView mNotify;

        public TViewHolder(final View convertView) {
            this.mRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            this.mIcon = (ImageView) convertView.findViewById(R.id.menu_icon);
            this.mTitle = (TextView) convertView.findViewById(R.id.menu_text);
            this.mNotify = (TextView) convertView.findViewById(R.id.menu_notify);
        }
    }
    // endregion
}
