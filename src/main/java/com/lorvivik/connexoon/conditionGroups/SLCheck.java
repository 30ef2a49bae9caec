package com.lorvivik.connexoon.conditionGroups;

import com.drarefen.epos.models.ConditionGroupCondition;

import java.util.HashMap;
import java.util.List;

/**
 * One question of the house check: the default conditions it covers, the two state values and their option
 * labels (first and second option), and, once read from the app's condition group, the conditions set for it.
 * Values, when set, hold per option a map with "stateValue", "operator" and "translation".
 */
public class SLCheck {

    /**
     * These are null until set. The getters return the stored lists and arrays themselves, so a
     * caller's changes show up here.
     */
    private List<ConditionGroupCondition> mConditions;
    private List<ConditionGroupCondition> mDefaultConditions;
    private List<HashMap<String, String>> mValues;
    private String[] mStateValues;
    private String[] mOptionLabel;
    private int mLabelRes;
    private boolean mFirstOption;
    private boolean mActivated;

    public List<ConditionGroupCondition> getConditions() {
        return mConditions;
    }

    public void setConditions(List<ConditionGroupCondition> conditions) {
        mConditions = conditions;
    }

    public List<ConditionGroupCondition> getDefaultConditions() {
        return mDefaultConditions;
    }

    public void setDefaultConditions(List<ConditionGroupCondition> defaultConditions) {
        mDefaultConditions = defaultConditions;
    }

    public List<HashMap<String, String>> getValues() {
        return mValues;
    }

    public void setValues(List<HashMap<String, String>> values) {
        mValues = values;
    }

    public String[] getStateValues() {
        return mStateValues;
    }

    public void setStateValues(String first, String second) {
        // Always two entries: index 0 for the first option, 1 for the second.
        mStateValues = new String[]{first, second};
    }

    public int getLabelRes() {
        return mLabelRes;
    }

    public void setLabelRes(int labelRes) {
        mLabelRes = labelRes;
    }

    public String[] getOptionLabel() {
        return mOptionLabel;
    }

    public void setOptionsLabel(String first, String second) {
        // Always two entries, in the same order as the state values.
        mOptionLabel = new String[]{first, second};
    }

    public boolean isFirstOption() {
        return mFirstOption;
    }

    public void setFirstOption(boolean firstOption) {
        mFirstOption = firstOption;
    }

    public boolean isActivated() {
        return mActivated;
    }

    public void setActivated(boolean activated) {
        mActivated = activated;
    }
}
