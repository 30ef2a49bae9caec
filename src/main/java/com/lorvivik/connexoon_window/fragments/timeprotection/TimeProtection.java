/*
 * Shows the hub's non-deprecated weekly calendar rules as a list of time conditions, with one
 * trailing null entry that the list treats as an "add" row. setUp rebuilds the shared conditions
 * list from CalendarRuleManager, and the TimerAdapter shows that same list instance, so a rebuild
 * only needs notifyDataSetChanged. Taps open the TimeProtectionEdit fragment, and delete and
 * enable actions send changes to the manager behind a progress dialog. Manager callbacks arrive
 * only between registration in onActivityCreated and removal in onDestroy, and each list change is
 * posted through mHandler.
 */
package com.lorvivik.connexoon_window.fragments.timeprotection;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.CalendarDayActionTrigger;
import com.drarefen.epos.models.CalendarRule;
import com.drarefen.epos.models.CalendarRuleSpecificDay;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.adapters.TimerAdapter;
import com.lorvivik.connexoon_window.model.ElementTimeCondition;
import com.lorvivik.drarefen.BoxUpdateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time protection List menu
 */

public class TimeProtection extends ConnexoonFragment implements TimerAdapter.TimerAdapterClickListener,
        AdapterView.OnItemClickListener, GatewayManagerListener, CalendarRuleManagerListener {

    private TimerAdapter mAdapter;
    private ListView mList;
    /**
     * Holds one entry per weekly rule, in manager order, followed by a single null used as the add
     * row; the adapter reads this exact instance.
     */
    private List<ElementTimeCondition> conditions = new ArrayList<ElementTimeCondition>();
    /**
     * Holds the most recently shown progress dialog; hideProgress dismisses it from both the
     * gateway callbacks and the calendar callbacks.
     */
    private Dialog progressDialog;
    /**
     * Bound to the looper of the thread that constructs the fragment; calendar callbacks post
     * through it so list edits and adapter notifications run there.
     */
    private Handler mHandler = new Handler();

    public TimeProtection() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_detail_timer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(R.id.list);
        view.findViewById(R.id.imgbtn_back).setOnClickListener(
                mBackClickListener);

    }


    /**
     * The listeners are registered and setUp fills the list before the adapter is built, so the
     * first draw already has every rule plus the add row. lockMenu here is paired with unlockMenu
     * in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lockMenu();
        GatewayManager.getInstance().registerListener(this);
        CalendarRuleManager.getInstance().registerListener(this);

        setUp();
        // adapter
        mAdapter = new TimerAdapter(getContext(), conditions, this);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }


    @Override
    public void onDestroy() {
        unlockMenu();
        GatewayManager.getInstance().unregisterListener(this);
        CalendarRuleManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }


    /**
     * Iterates over a copy of the list and skips the null add row and entries without an oid. It
     * returns the first entry whose oid matches, and returns null for an empty oid or no match.
     */
    private ElementTimeCondition isPresentInConditions(String calendarOID) {
        if (StringUtils.isEmpty(calendarOID)) return null;

        List<ElementTimeCondition> conds = new ArrayList<>(conditions);
        for (ElementTimeCondition c : conds) {
            if (c != null && !StringUtils.isEmpty(c.calendarWeekOid()) && c.calendarWeekOid().equals(calendarOID)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Posts a full rebuild rather than patching one entry, and hides any pending progress first;
     * setUp refills the list in place, so the adapter keeps a valid reference.
     */
    private void refreshAdapter() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // clear previous data
                setUp();
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Clears the list and adds one entry per non-deprecated weekly rule. A rule with no local day,
     * or with a day that has no triggers, becomes a disabled placeholder with an empty label,
     * value 0 and the raw day-mask value.
     */
    private void setUp() {

        conditions.clear();
        List<CalendarRuleWeekly> allWeeklyRules = CalendarRuleManager.getInstance().getAllCalendarRuleWeekly();
        if (allWeeklyRules != null && allWeeklyRules.size() != 0) {
            for (CalendarRuleWeekly c : allWeeklyRules) {
                if (c.isDeprecated()) continue;
                if (c.getLocalCalendarDay() == null) {

                    ElementTimeCondition rule = new ElementTimeCondition("", true, 0, c.getDayMask().getValue(), c.getOid(), CalendarDayActionTrigger.TriggerType.TIME.toString());
                    rule.setEnabled(false);
                    conditions.add(rule);
                } else {
                    CalendarDay day = c.getLocalCalendarDay();
                    List<CalendarDayActionTrigger> aTriggers = day.getListActions();
                    if (aTriggers == null || aTriggers.size() == 0) {
                        ElementTimeCondition rule = new ElementTimeCondition("", true, 0, c.getDayMask().getValue(), c.getOid(), CalendarDayActionTrigger.TriggerType.TIME.toString());
                        rule.setEnabled(false);
                        conditions.add(rule);

                    } else {
                        // Only the first trigger is read: its time becomes minutes since midnight,
                        // for example 07:30 gives 7 * 60 + 30 = 450. For DAWN or DUSK triggers
                        // that value is replaced by the matching offset.
                        int value = aTriggers.get(0).getHours() * 60 + aTriggers.get(0).getMinutes();
                        if (day.getListActions().get(0).getTriggerType() == CalendarDayActionTrigger.TriggerType.DAWN) {
                            value = day.getListActions().get(0).getDawnOffset();
                        } else if (day.getListActions().get(0).getTriggerType() == CalendarDayActionTrigger.TriggerType.DUSK) {
                            value = day.getListActions().get(0).getDuskOffset();
                        }
                        ElementTimeCondition rule = new ElementTimeCondition(day.getLabel(), true, value,
                                c.getParsedDayMask(), c.getOid(), day.getListActions().get(0).getTriggerType().toString());
                        // The entry's enabled state comes from the first trigger alone, and the
                        // entry uses the parsed day mask rather than the raw mask value used by
                        // the placeholders.
                        rule.setEnabled(day.getListActions().get(0).isEnabled());
                        conditions.add(rule);
                    }
                }
            }
        }


        if (conditions == null)
            conditions = new ArrayList<>();

        // The null must stay last and appear only once, because onItemClick treats a null item as
        // the request to create a rule and the limit check counts it.
        conditions.add(null); // last entry is the "add" item


    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * While a box update blocks device control, every tap only shows the alert. Taps on existing
     * entries do nothing here, since editing goes through onEditClicked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index,
                            long id) {

        if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
            BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
            return;
        }

        ElementTimeCondition element = mAdapter.getItem(index);

        if (element == null) {

            // The size includes the null add row: with 8 rules the size is 9, so the limit dialog
            // appears; with 7 rules the size is 8, so creating an eighth rule is allowed.
            if (conditions.size() > 8) {
                showLimitReachedDialog();
                return;
            }

            TimeProtectionEdit newTimer = new TimeProtectionEdit();
            FragmentTransaction transaction = getSupport().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.content_frame, newTimer).addToBackStack(null).commit();
        }
    }

    /**
     * Hands the tapped entry to a new editor and adds the transaction to the back stack, so Back
     * returns to this list.
     */
    @Override
    public void onEditClicked(int pos, ElementTimeCondition element) {
        TimeProtectionEdit editTimer = new TimeProtectionEdit();
        editTimer.setElementTimeCondition(element);
        FragmentTransaction transaction = getSupport().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, editTimer).addToBackStack(null).commit();
    }

    @Override
    public void onDeleteClicked(int pos, ElementTimeCondition c) {
        if (c == null) return;
        showDeleteDialog(c);
    }

    /**
     * Looks up the rule through conditions.get(pos) rather than through the element c it was
     * given. It returns silently, with no progress dialog, when the rule, its clone, its local day
     * or its triggers are missing.
     */
    @Override
    public void onEnableClicked(int pos, ElementTimeCondition c, boolean enable) {

        CalendarRule o = CalendarRuleManager.getInstance().getCalendarRuleByOID(conditions.get(pos).calendarWeekOid());
        if (o == null)
            return;
        CalendarRule rule = null;
        try {
            rule = o.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();

        }

        if (rule == null)
            return;

        CalendarDay day = rule.getLocalCalendarDay();
        if (day == null)
            return;

        List<CalendarDayActionTrigger> triggers = day.getListActions();
        if (triggers == null || triggers.size() == 0)
            return;

        // Every trigger of the day gets the same state, even though the list shows only the first
        // trigger's state.
        for (CalendarDayActionTrigger t : triggers) {
            t.setEnabled(enable);
        }

        progressDialog = showProgress(getActivity());
        progressDialog.show();

        // the rule starts from today
        Calendar calendar = Calendar.getInstance();
        rule.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from zero, so March is 2 and is stored as 3.
        rule.setStartMonth(calendar.get(Calendar.MONTH) + 1); // 0-indexed field
        rule.setStartYear(calendar.get(Calendar.YEAR));

        // The update goes to the manager call that matches the rule's concrete type.
        if (rule instanceof CalendarRuleSpecificDay) {
            CalendarRuleManager.getInstance().updateCalendarRuleSpecific((CalendarRuleSpecificDay) rule);
        } else if (rule instanceof CalendarRuleWeekly) {
            CalendarRuleManager.getInstance().updateCalendarRuleWeekly((CalendarRuleWeekly) rule);
        }

        // reflect the new state locally
        conditions.get(pos).setEnabled(enable);
        mAdapter.notifyDataSetChanged();


    }

    /**
     * Asks for confirmation with the element's label, in quotes, put in place of the ${type}
     * placeholder.
     */
    private void showDeleteDialog(final ElementTimeCondition element) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        TextView title = (TextView) dialog.findViewById(R.id.txt_dia);
        Button no = (Button) dialog.findViewById(R.id.btn_no);
        Button yes = (Button) dialog.findViewById(R.id.btn_yes);


        title.setText(getStringFromRes(R.string.config_protocol_io_workflow_js_delete_confirm_connexoon).replace("${type}",
                "\"" + element.getLabel() + "\""));

        no.setText(getString(R.string.config_common_js_no));
        yes.setText(getString(R.string.config_common_js_yes));

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // The progress dialog stays open until the delete callback returns or a gateway or
                // delete event hides it.
                progressDialog = showProgress(getActivity());
                progressDialog.show();

                CalendarRuleManager.getInstance().
                        deleteCalendarRule(element.calendarWeekOid(), new SingleAsyncOperationRunnable() {
                            @Override
                            public void run(boolean success, String oid, EPError error) {

                                // On failure the entry stays and only the progress dialog closes.
                                // On success, if onCalendarRuleDeletedEvent has already removed
                                // the entry, this remove finds nothing and leaves the list
                                // unchanged.
                                hideProgress();
                                if (success) {
                                    conditions.remove(element);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });

        dialog.show();
    }

    /**
     * Shows a one-button notice when the rule limit checked in onItemClick is reached; the button
     * only closes it.
     */
    private void showLimitReachedDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_onebutton);
        TextView title = (TextView) dialog.findViewById(R.id.txt_dialog_device);
        Button button = (Button) dialog.findViewById(R.id.button_register);
        title.setText(R.string.connexoon_time_protection_alert_limit);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();
    }


    /**
     * Closes any pending progress dialog and reports the failed sync in a short toast.
     */
    @Override
    public void onGatewaySyncFailedEvent() {
        hideProgress();
        Toast.makeText(Connexoon.CONTEXT, R.string.core_errors_js_gatewaysyncfailed, Toast.LENGTH_SHORT).show();
    }

    /**
     * A gateway event counts as completion of any pending operation, so only the progress dialog
     * is closed.
     */
    @Override
    public void onGatewayEvent() {
        hideProgress();
    }


    /**
     * Every creation event rebuilds the whole list, even one for a rule with an oid not shown
     * here.
     */
    @Override
    public void onCalendarRuleCreatedEvent(String oid) {
        refreshAdapter();

    }

    /**
     * Delete events for oids that are not in the list are ignored, so they neither close the
     * progress dialog nor change the list.
     */
    @Override
    public void onCalendarRuleDeletedEvent(final String calendarOID) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPresentInConditions(calendarOID) == null) return;
                hideProgress();
                conditions.remove(isPresentInConditions(calendarOID));
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Checks that the rule is shown before rebuilding; refreshAdapter then posts the rebuild
     * again, so it runs one handler turn later.
     */
    @Override
    public void onCalendarRuleUpdatedEvent(final String oid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPresentInConditions(oid) == null) return;
                refreshAdapter();

            }
        });

    }

    /**
     * The general calendar event gets no handling here, because list changes come through the
     * created, deleted and updated callbacks.
     */
    @Override
    public void onCalendarRuleEvent() {

    }
}
