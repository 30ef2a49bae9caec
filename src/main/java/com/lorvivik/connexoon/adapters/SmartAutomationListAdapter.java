/*
 * Builds a sticky-header list of if-then triggers grouped by device. setUp keeps the triggers from
 * SetupTriggerManager whose metadata matches the app tag and whose condition device passes the
 * delegate's isInstance check. For each device the delegate supplies, it then emits that device's
 * trigger rows followed by one add row, all sharing the device's group number. Rows send add,
 * edit, delete and activation clicks to the delegate, each first checked against
 * BoxUpdateManager's block. notifyDataSetChanged reruns setUp, so every refresh rebuilds the rows,
 * headers and section tables.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.models.SmartAutomationItem;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.drarefen.BoxUpdateManager;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SmartAutomationListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private SmartAutomationDelegate mDelegate = null;

    /**
     * Holds the row views; mIcon is both the add button and the trigger on/off toggle, whose
     * current mode is kept in its tag.
     */
    class ViewHolder {
        private TextView mTitle;
        private ImageView mIcon, mDelete, mEdit;

        public ViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.txt_devicetitle);
            mIcon = (ImageView) view.findViewById(R.id.selector);
            mEdit = (ImageView) view.findViewById(R.id.imgbtn_edit);
            mDelete = (ImageView) view.findViewById(R.id.imgbtn_delete);
        }
    }

    class HeaderViewHolder {
        RelativeLayout titleLayout;
        TextView text;
    }

    /**
     * Static fields are loaded when the class is first used, so Connexoon.CONTEXT must already be
     * set by then.
     */
    private static final Drawable inactiveBackground = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.sl_common_button);
    public static final Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);

    /**
     * Row position where each device group starts, rebuilt by setUp; getPositionForSection and
     * getSectionForPosition read it.
     */
    private int[] mSectionIndices;
    private String[] mSectionLetters;

    /**
     * Condition device URLs seen so far, matched case-insensitively; setUp only ever appends to
     * it.
     */
    private List<String> ids = new ArrayList<>();
    /**
     * One header label per row of lis, at the same index, so getHeaderView can look it up by
     * position.
     */
    private List<String> headers = new ArrayList<>();
    private List<Device> associatedDevice = new ArrayList<>();
    /**
     * The flat row list: for each device, its trigger items and then its add item.
     */
    private List<SmartAutomationItem> lis = new ArrayList<>();

    private final Drawable background_def = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.round_btn_grey_outlined_pouce);
    private final Drawable background_red = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.sl_icon_pix_red);
    private final Drawable background_gre = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.sl_icon_pix_green);
    private final Drawable background_ora = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.sl_icon_pix_orange);

    /**
     * Stays null for app types not named in the constructor's switch, so active triggers then get
     * no image.
     */
    private Drawable activeBackground = null;

    private LayoutInflater mInflater;
    private Context mContext;

    public SmartAutomationListAdapter(SmartAutomationDelegate delegate, Context ctx) {

        mDelegate = delegate;
        // Inflation uses the application context, while mContext is kept for the update-blocked
        // alert.
        mInflater = LayoutInflater.from(Connexoon.CONTEXT);
        mContext = ctx;

        //set on/off background accord to app
        switch (Connexoon.APP_TYPE) {
            case ACCESS:
                activeBackground = background_red;
                break;
            case TERRACE:
                activeBackground = background_gre;
                break;
            case WINDOW:
                activeBackground = background_ora;
                break;
            default:
                break;
        }

        //fill data
        setUp();
    }

    /**
     * Rebuilds lis, headers and the section tables from the current triggers and devices. A null
     * trigger list returns before lis is cleared, so the previous rows stay in place.
     */
    private void setUp() {

        //all ambiancesPower triggers of the app
        List<SetupTrigger> triggers = new ArrayList<>();


        //Si le tableau de triggers est nul, je retourne le null
        List<SetupTrigger> alltriggers = SetupTriggerManager.getInstance().getAllIfThenTriggers();

        if (alltriggers == null) {
            return;
        }

        //Clearing previous list
        lis.clear();

        // Only triggers whose metadata equals this tag, ignoring case, belong to this app.
        String tag = Connexoon.getApplicationTagForTrigger();

        for (SetupTrigger trigger : alltriggers) {

            if (trigger.getMetaData() == null || !trigger.getMetaData().equalsIgnoreCase(tag)) {
                continue;
            }

            StaticDeviceStateCondition condition = trigger.getConditionBlock();
            // Tagged triggers without a condition block are skipped, as in the second loop.
            if (condition == null) {
                continue;
            }
            String deviceUrl = condition.getDeviceUrl();

            if (deviceUrl == null) {
                continue;
            }

            // Triggers whose device is unknown to the manager or rejected by the delegate are
            // dropped.
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);

            //ne prendre que les trigger de devices de son type
            if (device == null || !mDelegate.isInstance(device)) {
                continue;
            }

            // Records each condition device once; a URL that differs only in case counts as
            // already present.
            boolean isHere = false;
            for (String id : ids) {
                if (id.equalsIgnoreCase(deviceUrl)) {
                    isHere = true;
                }
            }
            if (!isHere) {
                ids.add(deviceUrl);
            }

            triggers.add(trigger);
        }

        //Creating for each device an header
        associatedDevice = mDelegate.getAssociatedDevices();

        // With no devices, setUp returns after lis was cleared, so the list is empty and the
        // section tables keep their old values.
        if (associatedDevice == null || associatedDevice.size() == 0) {
            return;
        }

        //Foreach device store ambiancesPower corresponding, if any
        List<SmartAutomationItem> list = new ArrayList<>();
        headers.clear();
        int count = 0;

        // Devices are walked in delegate order, and count is the group number; for example, the
        // second device's rows all get group 1.
        for (Device dev : associatedDevice) {

            //creating a list of smart automation items corresponding to a device trigger
            list.clear();
            for (SetupTrigger currentTrigger : triggers) {

                StaticDeviceStateCondition conditionBlock = currentTrigger.getConditionBlock();
                if (conditionBlock == null) {
                    continue;
                }

                // Trigger rows are matched to the device by exact, case-sensitive URL equality.
                if (dev.getDeviceUrl().equals(conditionBlock.getDeviceUrl())) {

                    SmartAutomationItem item1 = new SmartAutomationItem(conditionBlock.getDeviceUrl(), currentTrigger, count);
                    list.add(item1);

                    //adding header for this group of item
                    headers.add(dev.getLabel());
                }
            }

            //Adding header text + add button + list of smart automations
            if (list.size() > 0) {
                lis.addAll(list);
            }

            // Every device gets an add row, even one with no triggers, so lis is never empty once
            // at least one device exists.
            SmartAutomationItem addItem = new SmartAutomationItem(true, dev.getLabel(), count);
            addItem.setDeviceUrl(dev.getDeviceUrl());
            lis.add(addItem);
            headers.add(dev.getLabel());

            count++;
        }

        // Computed only after lis is filled, because getSectionIndices reads lis.get(0).
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Starts a new section wherever an item's device URL differs from the previous section's URL.
     * For example, URLs [A, A, A, B] give sections [0, 3]. Once the tracked URL is null, no
     * further sections are added.
     */
    private int[] getSectionIndices() {

        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();

        String url = lis.get(0).getDeviceUrl();
        sectionIndices.add(0);

        for (int i = 1; i < lis.size(); i++) {

            if (url != null && !url.equals(lis.get(i).getDeviceUrl())) {
                url = lis.get(i).getDeviceUrl();
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Uses the trigger label of each section's first item; when that item returns no trigger, the
     * entry stays null.
     */
    private String[] getSectionLetters() {

        String[] letters = new String[mSectionIndices.length];

        for (int i = 0; i < mSectionIndices.length; i++) {

            if (lis.get(mSectionIndices[i]).getTrigger() != null) {
                letters[i] = lis.get(mSectionIndices[i]).getTrigger().getLabel();
            }
        }
        return letters;
    }

    @Override
    public int getCount() {
        return lis.size();
    }

    @Override
    public SmartAutomationItem getItem(int position) {
        return lis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_smart_automation_child_test, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //if to add button simple add text and icon
        if (lis.get(position).isAddButton()) {

            holder.mTitle.setText(R.string.config_common_js_add);
            holder.mEdit.setVisibility(View.INVISIBLE);
            holder.mDelete.setVisibility(View.INVISIBLE);
            holder.mIcon.setImageResource(R.drawable.connexoon_button_add);

            holder.mIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                        BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(mContext);
                        return;
                    }

                    if (mDelegate != null) {
                        mDelegate.onAddClick(position, lis.get(position));
                    }
                }
            });
        } else {

            holder.mEdit.setVisibility(View.VISIBLE);
            holder.mDelete.setVisibility(View.VISIBLE);
            holder.mIcon.setVisibility(View.VISIBLE);

            //et l'etat du trigger occupe l'image
            setMode(lis.get(position).getTrigger().getMode(), holder.mIcon);

            holder.mTitle.setText(lis.get(position).getTrigger().getLabel());

            holder.mIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                        BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(mContext);
                        return;
                    }

                    //anyway don't do anything it's AddButton not a trigger
                    if (lis.get(position).isAddButton()) {
                        return;
                    }

                    // The requested mode is active when the tag is inactive, and inactive
                    // otherwise, including for scheduled; the delegate can refuse the change.
                    if (!canActivate(position, lis.get(position), (view.getTag()) == SetupTrigger.TriggerMode.inactive ? SetupTrigger.TriggerMode.active : SetupTrigger.TriggerMode.inactive)) {
                        return;
                    }

                    // The mode falls back to inactive and nothing is sent unless the trigger was
                    // inactive, in which case it turns active, plays the scale animation and
                    // reports true.
                    SetupTrigger.TriggerMode mode = SetupTrigger.TriggerMode.inactive;
                    boolean tosend = false;

                    if (view.getTag() == SetupTrigger.TriggerMode.inactive) {
                        mode = SetupTrigger.TriggerMode.active;
                        tosend = true;

                        view.startAnimation(animScale);
                    }

                    setMode(mode, (ImageView) view);
                    notifyActive(position, lis.get(position), tosend);
                }
            });

            holder.mDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                        BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(mContext);
                        return;
                    }
                    notifyDelete(position, lis.get(position));
                }
            });

            holder.mEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                        BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(mContext);
                        return;
                    }

                    notifyEdit(position, lis.get(position));
                }
            });
        }

        return convertView;
    }

    /**
     * Active and scheduled share the active image; the tag keeps the real mode, so a scheduled
     * trigger toggles to inactive.
     */
    private void setMode(SetupTrigger.TriggerMode mode, ImageView iv) {

        switch (mode) {
            case active:
            case scheduled:
                iv.setImageDrawable(activeBackground);
                iv.setTag(mode);
                break;
            case inactive:
            default:
                iv.setImageDrawable(inactiveBackground);
                iv.setTag(mode);
                break;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_smart_automation_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.header_layout);
            holder.titleLayout.setBackgroundColor(Connexoon.APP_COLOR_LIGHT);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Uses the row position, not a header index, relying on headers being aligned with lis.
        String headerText = headers.get(position);
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The group number from setUp, so every row of one device, its add row included, shares
        // one header.
        return lis.get(position).getId();
    }

    @Override
    public int getPositionForSection(int section) {

        // Out-of-range sections are clamped to the first or last section
        if (mSectionIndices.length == 0)
            return 0;
        if (section >= mSectionIndices.length)
            section = mSectionIndices.length - 1;
        else if (section < 0)
            section = 0;

        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the last section that starts at or before the position. With sections [0, 3],
        // position 2 gives 0 and position 5 gives 1.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i])
                return i - 1;
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    public R.string getDEviceUrlForAddPosition(int position) {
        return null;
    }

    private void notifyEdit(int pos, SmartAutomationItem item) {

        if (mDelegate != null) {
            mDelegate.onEditClick(pos, item);
        }
    }

    private void notifyDelete(int pos, SmartAutomationItem item) {

        if (mDelegate != null) {
            mDelegate.onDeleteClick(pos, item);
        }
    }

    private void notifyActive(int pos, SmartAutomationItem item, boolean toActivate) {

        if (mDelegate != null) {
            mDelegate.onActivationClick(pos, item, toActivate);
        }
    }

    /**
     * Without a delegate, any mode change is allowed.
     */
    private boolean canActivate(int pos, SmartAutomationItem item, SetupTrigger.TriggerMode toActivate) {

        if (mDelegate != null) {
            return mDelegate.canActivate(pos, item, toActivate);
        }

        return true;
    }

    /**
     * Rebuilds the rows from the managers before the list redraws, so callers only need to call
     * this after triggers change.
     */
    @Override
    public void notifyDataSetChanged() {
        //on reprend les data
        setUp();
        super.notifyDataSetChanged();
    }


    /**
     * Supplies the devices and the type filter that shape the list, and receives every row action;
     * canActivate may refuse an activation change before it is shown.
     */
    public interface SmartAutomationDelegate {
        void onDeleteClick(int pos, SmartAutomationItem item);

        void onEditClick(int pos, SmartAutomationItem item);

        void onActivationClick(int pos, SmartAutomationItem item, boolean toActivate);

        boolean canActivate(int pos, SmartAutomationItem item, SetupTrigger.TriggerMode toActivate);

        void onAddClick(int pos, SmartAutomationItem item);

        List<Device> getAssociatedDevices();

        boolean isInstance(Device dvc);
    }
}
