package com.lorvivik.connexoon.device.helper;

import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.HistoryExecution;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the dashboard shows of a past execution: its title, state icon, one line a command (device, command,
 * result) and the kind of run (if-then trigger, calendar).
 */
public class DashboardHelper {

    /**
     * States and failure types are compared with constant-first equals, so a null state or failure
     * type matches none of them.
     */
    private static final String COMPLETED = "COMPLETED";
    private static final String FAILED = "FAILED";
    private static final String NO_FAILURE = "NO_FAILURE";

    public static boolean isInstanceOfHistoryExecution(Object object) {
        return object instanceof HistoryExecution;
    }

    /** "hh:mm label"; an execution without a label takes the label of its first command's device. */
    public static String getLabelForExecution(HistoryExecution execution) {
        String label = execution.getLabel();
        // Only an execution with at least one command can borrow a label; with no commands an
        // empty label stays empty.
        if (TextUtils.isEmpty(label) && !execution.getCommands().isEmpty()) {
            label = getDeviceLabel(execution.getCommands().get(0).getDeviceUrl());
        }
        // A null label leaves just the time and the two spaces.
        return DateUtils.getFormattedTime(execution.getTime()) + "  " + (label == null ? "" : label);
    }

    public static int getIconForState(HistoryExecution execution) {
        // The failure test comes first, so a COMPLETED execution with a failure type other than
        // NO_FAILURE still gets the red dot.
        if (isFailed(execution.getState(), execution.getFailureType())) {
            return R.drawable.puce_rouge;
        }
        // Any other state that is not failed, null included, gets the grey dot.
        return COMPLETED.equals(execution.getState()) ? R.drawable.puce_verte : R.drawable.puce_grise;
    }

    /** One HTML line a command: the device's label in bold, the command and its result. */
    public static List<String> getChildren(HistoryExecution execution) {
        List<String> children = new ArrayList<>();
        for (HistoryExecution.HistoryCommand command : execution.getCommands()) {
            String result;
            if (isFailed(command.getState(), command.getFailureType())) {
                result = Connexoon.CONTEXT.getString(R.string.dashboard_command_failed)
                        .replace("${failure}", String.valueOf(command.getFailureType()));
            } else if (COMPLETED.equals(command.getState())) {
                result = Connexoon.CONTEXT.getString(R.string.dashboard_command_completed);
            } else {
                result = Connexoon.CONTEXT.getString(R.string.dashboard_command_in_progress);
            }
            // The label is HTML-escaped because the line is rendered as HTML, while the bold tags
            // around it stay markup.
            children.add("<b>" + TextUtils.htmlEncode(getDeviceLabel(command.getDeviceUrl())) + "</b> : "
                    + command.getCommandName() + " - " + result);
        }
        return children;
    }

    /** The colour of each child line: red failed, green done, grey still running. */
    public static List<Integer> getColor(HistoryExecution execution) {
        // This list uses the same tests, in the same order, as getChildren, so colour i belongs to
        // line i. Keep the two loops in step.
        List<Integer> colors = new ArrayList<>();
        for (HistoryExecution.HistoryCommand command : execution.getCommands()) {
            int color;
            if (isFailed(command.getState(), command.getFailureType())) {
                color = R.color.red;
            } else if (COMPLETED.equals(command.getState())) {
                color = R.color.success;
            } else {
                color = R.color.grey;
            }
            colors.add(Connexoon.CONTEXT.getResources().getColor(color));
        }
        return colors;
    }

    /** Run by an if-then trigger. */
    public static boolean getIsSmart(HistoryExecution execution) {
        return "SETUP_TRIGGER".equals(execution.getSubType());
    }

    /** Run at its time (calendar or delayed run). */
    public static boolean getIsCalendar(HistoryExecution execution) {
        return "TIME_TRIGGER".equals(execution.getSubType());
    }

    /**
     * A set failure type other than NO_FAILURE counts as failed whatever the state. A null failure
     * type alone does not.
     */
    private static boolean isFailed(String state, String failureType) {
        return FAILED.equals(state) || (failureType != null && !NO_FAILURE.equals(failureType));
    }

    /** The device's label, or its URL when the device is no longer in the setup. */
    private static String getDeviceLabel(String deviceUrl) {
        // A null URL skips the lookup, and String.valueOf then gives the text "null".
        Device device = deviceUrl == null ? null : DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
        return device != null ? device.getLabel() : String.valueOf(deviceUrl);
    }
}
