package com.lorvivik.drarefen.model;

import com.drarefen.epos.models.CommandParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A command schedule entry with its time and its overridden parameters.
 *
 */
public class ModifiedCommandSchedule {

	/**
	 * The list is stored as passed, not copied. A null list is kept as null and replaces the empty
	 * default.
	 */
	public ModifiedCommandSchedule(int time, List<CommandParameter> parameters) {
		super();
		this.minutes = time;
		this.parameters = parameters;
	}

	/**
	 * The constructor always overwrites both defaults, so -1 and the empty list are never seen
	 * after construction.
	 */
	private int minutes = -1;
	private List<CommandParameter> parameters = new ArrayList<>();

	/**
	 * @return the time
	 */
	public int getTime() {
		// The value is the minutes count given to the constructor, returned unchanged.
		return minutes;
	}


	/**
	 * @return the parameters
	 */
	public List<CommandParameter> getParameters() {
		// Returns the stored list itself, so changes made through it affect this schedule.
		return parameters;
	}


}
