package com.lorvivik.connexoon_window.model;

import com.drarefen.epos.models.CalendarDayActionTrigger;

/**
 * One time-based trigger: time, days of the week and the calendar week it belongs to.
 */
public class ElementTimeCondition {

	private String label; // label of the triggered action if any
	private boolean isEnabled = false; // is the time trigger enabled
	/**
	 * -1 means no trigger time has been set.
	 */
	private int time = -1; // time used as trigger
	/**
	 * 0 means no day is selected.
	 */
	private int dayMask = 0; // Day mask of the calendar as trigger
	private String calendaWeekOid = null; // oid of the calendar week
	private CalendarDayActionTrigger.TriggerType actionTriggerType; // The type of the action trigger

	public ElementTimeCondition(String label, boolean isEnabled, int time,
			int dayMask, String calendaWeekOid, String actionTriggerTypeName) {
		this.label = label;
		this.isEnabled = isEnabled;
		this.time = time;
		this.dayMask = dayMask;
		this.calendaWeekOid = calendaWeekOid;
		// The trigger type is parsed from its name once, at construction; no setter changes it
		// afterwards.
		this.actionTriggerType = CalendarDayActionTrigger.TriggerType
				.fromString(actionTriggerTypeName);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getDayMask() {
		return dayMask;
	}

	public void setDayMask(int dayMask) {
		this.dayMask = dayMask;
	}

	/**
	 * Read-only; this class has no setter for the calendar week oid.
	 */
	public String calendarWeekOid() {
		return this.calendaWeekOid;
	}

	public CalendarDayActionTrigger.TriggerType getActionTriggerType() {
		return actionTriggerType;
	}

}
