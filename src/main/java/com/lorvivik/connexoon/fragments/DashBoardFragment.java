/*
 * Shows a dashboard of past executions grouped under date headers, and in the WINDOW app type a
 * second tab of scheduled action groups, in one ExpandableListView. Data comes from the
 * DashboardManager singleton: a doInit task loads history on each resume, tab clicks reload
 * synchronously, and manager callbacks refresh whichever tab is showing. Exactly one tab is active
 * at a time: its TextView tag is ACTIVE and its adapter field is set, while the other adapter
 * field is nulled. The listener is registered in onActivityCreated and removed in onDestroyView.
 */
package com.lorvivik.connexoon.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarefen.epos.listeners.DashboardManagerListener;
import com.drarefen.epos.manager.DashboardManager;
import com.drarefen.epos.models.HistoryExecution;
import com.drarefen.epos.models.ScheduledActionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.adapters.DashBoardSchedExpandAdapter;
import com.lorvivik.connexoon.adapters.TDashBoardAllExpandAdapter;
import com.lorvivik.connexoon.device.helper.DashboardHelper;
import com.lorvivik.connexoon.models.TDahsboardElement;
import com.lorvivik.connexoon.utils.DateUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DashBoardFragment extends ConnexoonFragment implements DashboardManagerListener,
        View.OnClickListener {
    /**
     * One list view serves both tabs; switching tabs replaces its adapter instead of swapping
     * views.
     */
    private ExpandableListView mList;
    private TextView mAll;
    private TextView mSch;
    private View mSandboxLayout;
    /**
     * This same list object is handed to TDashBoardAllExpandAdapter, so it is refilled in place
     * with clear() and addAll() and never replaced once an adapter holds it.
     */
    private List<TDahsboardElement> elements = new ArrayList<>();
    private List<ScheduledActionGroup> mSchData = new ArrayList<>();
    /**
     * Stored as tab view tags; the byte is boxed to a Byte, so onClick's equals(ACTIVE) compares
     * Byte with Byte by value.
     */
    private static final byte ACTIVE = 1;
    private static final byte INACTIVE = 0;
    private boolean showScheduled = false;
    /**
     * Static, so resolved once when the class loads, which needs Connexoon.CONTEXT to be set
     * before then.
     */
    private static final int COLOR_GREY = Connexoon.CONTEXT.getResources().getColor(R.color.material_grey_200);
    private static final int COLOR_DARK_GREY = Connexoon.CONTEXT.getResources().getColor(R.color.material_grey_500);

    /**
     * getAllHistory, setListToSchd and doInit each null the other adapter, so a non-null field
     * marks the tab being shown and gates the manager callbacks.
     */
    private TDashBoardAllExpandAdapter mAllAdapter;
    private DashBoardSchedExpandAdapter mSchedAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        mList = (ExpandableListView) rootView.findViewById(R.id.ExpandableListView_dash_all);
        mAll = (TextView) rootView.findViewById(R.id.txt_all);
        mSch = (TextView) rootView.findViewById(R.id.txt_sch);
        mSandboxLayout = rootView.findViewById(R.id.gateway_disable_block_view);
        // The image and the text back buttons share the inherited back handler.
        rootView.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
        rootView.findViewById(R.id.txt_back).setOnClickListener(mBackClickListener);
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setSandBoxLayout(mSandboxLayout);
        syncSandBox();

        mAll.setOnClickListener(this);
        lockMenu();
        // Outside WINDOW there is no scheduled tab, so both labels are hidden and only history is
        // shown; mSch never gets a click listener.
        if (Connexoon.APP_TYPE != Connexoon.Type.WINDOW) {
            showScheduled = false;
            mSch.setVisibility(View.GONE);
            mAll.setVisibility(View.GONE);
        } else {
            mSch.setOnClickListener(this);
        }
        setTags(false);
        // Must be undone in onDestroyView, or the manager keeps calling into a fragment without
        // views.
        DashboardManager.getInstance().registerListener(this);
        if (elements == null) {
            elements = new ArrayList<>();
        }
        // Starts over the current, possibly empty, list; onResume's doInit fills it afterwards.
        mAllAdapter = new TDashBoardAllExpandAdapter(elements);
        mList.setAdapter(mAllAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task per resume, because an AsyncTask instance can be executed only once.
        new doInit().execute();
    }

    //get data....
    private void doAllHistory() {
        // Runs on the calling thread; the callers are the UI thread paths in onClick and
        // onHistoryEvent.
        List<HistoryExecution> tmp = DashboardManager.getInstance().getAllHistoryExecutions();
        if (elements == null) {
            elements = new ArrayList<>();
        }
        elements.clear();
        elements.addAll(getDataWithDateScetion(tmp));
    }

    private void setTags(boolean state) {
        // state false selects All: mAll gets ACTIVE, a white background and black text, while mSch
        // gets INACTIVE, grey and dark grey; state true mirrors this.
        mAll.setTag(!state ? ACTIVE : INACTIVE);
        mSch.setTag(state ? ACTIVE : INACTIVE);
        mAll.setBackgroundColor(state ? COLOR_GREY : Color.WHITE);
        mSch.setBackgroundColor(!state ? COLOR_GREY : Color.WHITE);
        mAll.setTextColor(state ? COLOR_DARK_GREY : Color.BLACK);
        mSch.setTextColor(!state ? COLOR_DARK_GREY : Color.BLACK);
    }

    @SuppressLint("SimpleDateFormat")
	private List<TDahsboardElement> getDataWithDateScetion(List<HistoryExecution> tmp) {
        // Builds a flat list where header elements (flag true) precede the items of their date.
        // For example, executions on day A, day A and day B give: header A, item, item, header B,
        // item, which is five elements. Empty input returns an empty list.
        List<TDahsboardElement> ret = new ArrayList<>();
        int count = 0;
        String headerDate = null;
        for (HistoryExecution history : tmp) {
            count++;
            long time = history.getTime();
            // Formatted for every item, but used only for the comparison with headerDate below.
            String dateString = new SimpleDateFormat("EEEE dd MMMM yyyy", DateUtils.locale).format(new Date(time));
            // Only the first header may show the localized "today" text; headerDate still keeps
            // the formatted date for later comparisons.
            if (count == 1) {
                headerDate = DateUtils.getFormattedDate(time);
                String dateTitle;
                if (android.text.format.DateUtils.isToday(time)) {
                    dateTitle = Connexoon.CONTEXT.getResources().getString(R.string.tahoma_view_sensor_view_historyview_js_today);
                } else {
                    dateTitle = headerDate;
                }
                ret.add(new TDahsboardElement(dateTitle, true));
                ret.add(getElementFor(history));
            } else {
                // A new header is added each time this formatted date differs from the last header
                // text, so input order decides the grouping.
                if (headerDate.equals(dateString)) {
                    ret.add(getElementFor(history));
                } else {
                    headerDate = DateUtils.getFormattedDate(time);
                    ret.add(new TDahsboardElement(headerDate, true));
                    ret.add(getElementFor(history));
                }
            }
        }
        return ret;
    }

    private TDahsboardElement getElementFor(HistoryExecution history) {
        // Every visible attribute of a row is derived by DashboardHelper from the one execution;
        // the false flag marks it as a row, not a header.
        final String text = DashboardHelper.getLabelForExecution(history);
        final int drawableRes = DashboardHelper.getIconForState(history);
        final List<String> children = DashboardHelper.getChildren(history);
        final List<Integer> colors = DashboardHelper.getColor(history);
        final boolean isSmart = DashboardHelper.getIsSmart(history);
        final boolean isCalendar = DashboardHelper.getIsCalendar(history);
        TDahsboardElement ret = new TDahsboardElement(text, drawableRes, isSmart, isCalendar, children, false);
        ret.setColor(colors);
        return ret;
    }

    @Override
    public void onDestroyView() {
        DashboardManager.getInstance().unregisterListener(this);
        unlockMenu();
        super.onDestroyView();
    }

    @Override
    public void onHistoryEvent() {
        // Ignored while the scheduled tab is shown; the refresh touches views, so it is posted to
        // the UI thread.
        if (mAllAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getAllHistory();
                }
            });
        }
    }

    @Override
    public void onScheduledEvent() {
        // Acts only when the scheduled tab is shown, and only in the WINDOW app type.
        if (mSchedAdapter != null && Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setListToSchd();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_all:
                // Tapping the tab already shown does nothing, which avoids a needless reload.
                if (mAll.getTag().equals(ACTIVE)) {
                    return;
                }
                setTags(false);
                getAllHistory();
                break;
            case R.id.txt_sch:
                if (mSch.getTag().equals(ACTIVE)) {
                    return;
                }
                setTags(true);
                setListToSchd();
                break;
        }
    }

    private void getAllHistory() {
        doAllHistory();
        if (mAllAdapter != null) {
            mAllAdapter.notifyDataSetChanged();
        } else {
            mAllAdapter = new TDashBoardAllExpandAdapter(elements);
            mList.setAdapter(mAllAdapter);
        }
        // Nulling this makes onScheduledEvent ignore events while history is shown.
        mSchedAdapter = null;
    }

    /**
     * Alpha and visibility are forced to visible before the scheduled adapter is attached.
     */
    private void setListToSchd() {
        mList.setAlpha(1f);
        mList.setVisibility(View.VISIBLE);
        mSchData = DashboardManager.getInstance().getScheduled();
        // A new adapter over a fresh list from the manager each time; nulling mAllAdapter makes
        // history events be ignored.
        mSchedAdapter = new DashBoardSchedExpandAdapter(mSchData);
        mList.setAdapter(mSchedAdapter);
        mAllAdapter = null;
    }

    @Override
    public void currentExecutionChange() {
    }

    /**
     * Loads history off the UI thread and publishes it on the UI thread, so the list is never
     * changed while it is being read for display.
     */
    class doInit extends AsyncTask<Void, Integer, String> {
        private List<TDahsboardElement> loaded;

        @Override
        protected String doInBackground(Void... params) {
            // Only builds a private list here; the shared elements list is not touched on the
            // background thread.
            loaded = getDataWithDateScetion(DashboardManager.getInstance().getAllHistoryExecutions());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // elements is refilled even if the fragment is no longer added; the views are updated
            // only when isAdded() is true.
            elements.clear();
            elements.addAll(loaded);
            if (isAdded()) {
                // A null history adapter means the scheduled tab was shown, so the result switches
                // the screen back to the All tab.
                if (mAllAdapter == null) {
                    setTags(false);
                    mSchedAdapter = null;
                    mAllAdapter = new TDashBoardAllExpandAdapter(elements);
                    mList.setAdapter(mAllAdapter);
                }
                mAllAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (elements == null) {
                elements = new ArrayList<>();
            }
            if (showScheduled) {
                setTags(false);
            }
        }
    }
}
