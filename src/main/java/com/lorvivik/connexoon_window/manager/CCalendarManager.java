/*
 * Turns calendar dates into calendar rules and hands them to CalendarRuleManager. It builds
 * specific-day rules for single dates and weekly rules for date ranges, and it also repoints
 * weekly rules to another calendar day and removes rules. Each java.util.Calendar month is
 * converted from zero-based to one-based before it is stored in a rule. The instance is a
 * process-wide singleton: clear drops it so the next getInstance builds a fresh one.
 */
package com.lorvivik.connexoon_window.manager;

import android.util.Log;

import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.CalendarRule;
import com.drarefen.epos.models.CalendarRuleSpecificDay;
import com.drarefen.epos.models.CalendarRuleWeekly;

import java.util.Calendar;

public class CCalendarManager implements EPOSManager{
    
    public static String TAG = CCalendarManager.class.getName();
    
    private static CCalendarManager sInstance = null;
    
    /**
     * Replaces any existing instance unconditionally, unlike getInstance, which creates one only
     * when none exists.
     */
    public static CCalendarManager creatInstance(){
        sInstance = new CCalendarManager();
        return sInstance;
    }
    
    public static CCalendarManager getInstance() {
        if(sInstance == null){
            sInstance = new CCalendarManager();
        }
        return sInstance;
    }
    
    /**
     * Stores a final specific-day rule bound to the given calendar week; monthFromZero follows
     * Calendar.MONTH, so March arrives as 2 and is stored as 3.
     */
    public void creatSpecifDay(int day, int monthFromZero, int year, String calendaWeekOid) {
        CalendarRuleSpecificDay cSpecifDay = new CalendarRuleSpecificDay(day, monthFromZero+1, year, calendaWeekOid);
        cSpecifDay.setFinalRule(true);
        
        CalendarRuleManager.getInstance().createCalendarRuleSpecific(cSpecifDay);
    }
    
    /**
     * Same date conversion as the other overload, but this one attaches a local CalendarDay and
     * does not mark the rule final.
     */
    public void creatSpecifDay(int day, int monthFromZero, int year, String calendaWeekOid, CalendarDay calendarDay) {
        CalendarRuleSpecificDay cSpecifDay = new CalendarRuleSpecificDay(day, monthFromZero+1, year, calendaWeekOid);
        cSpecifDay.setLocalCalendarDay(calendarDay);
        
        CalendarRuleManager.getInstance().createCalendarRuleSpecific(cSpecifDay);
    }
    
    public void creatWeeklyRule(Calendar calendarStart, Calendar calendarEnd, String calendaWeekOid, int yearPriority, CalendarDay calendarDay){
        createWeeklyRuleForDate(calendarStart, calendarEnd, calendaWeekOid, yearPriority, calendarDay);
    }
    
    private void createWeeklyRuleForDate(Calendar calendarStart, Calendar calendarEnd, String calendaWeekOid, int yearPriority, CalendarDay calendarDay) {
        int startDay = calendarStart.get(Calendar.DAY_OF_MONTH);
        int startMonthFromZero = calendarStart.get(Calendar.MONTH);
        int startYear = calendarStart.get(Calendar.YEAR);

        // if end date is before start date, finish here
        if (calendarEnd != null && calendarEnd.getTimeInMillis() < calendarStart.getTimeInMillis()) {
            // Nothing is created when the range is inverted; an end equal to the start passes this
            // check.
            Log.e(TAG, "End date should be greater than start day");
            return;
        }

        CalendarRuleWeekly weeklyRule = new CalendarRuleWeekly(yearPriority, "");
        // Non-final, unlike the specific-day rules built by creatSpecifDay's first overload and by
        // deleteSingleWeekly.
        weeklyRule.setFinalRule(false);
        weeklyRule.setPeriod(1);// weekly period
        weeklyRule.setStartMonth(startMonthFromZero + 1);
        weeklyRule.setStartDay(startDay);
        weeklyRule.setStartYear(startYear);

        if (calendarEnd != null) {
            int endDay = calendarEnd.get(Calendar.DAY_OF_MONTH);
            int endMonthFromZero = calendarEnd.get(Calendar.MONTH);
            int endYear = calendarEnd.get(Calendar.YEAR);

            weeklyRule.setEndMonth(endMonthFromZero + 1);
            weeklyRule.setEndDay(endDay);
            weeklyRule.setEndYear(endYear);
        } else {
            // A null end makes the rule open-ended by storing DATE_INFINIT in all three end
            // fields.
            weeklyRule.setEndMonth(CalendarRule.DATE_INFINIT);
            weeklyRule.setEndDay(CalendarRule.DATE_INFINIT);
            weeklyRule.setEndYear(CalendarRule.DATE_INFINIT);
        }
        
        if(calendarDay != null) {
            weeklyRule.setLocalCalendarDay(calendarDay);
        }

        // Priority is assigned before the rule is created, so the stored rule already carries it.
        CalendarRuleManager.getInstance().setHighestPriorityForRule(weeklyRule);
        CalendarRuleManager.getInstance().createCalendarRuleWeekly(weeklyRule);
    }
    
    /**
     * Works on a clone so the object returned by getCalendarRuleByOID is not changed in place. An
     * unknown oid does nothing, and the rule found must be a CalendarRuleWeekly for the cast to
     * succeed.
     */
    public void updateWeeklyRule(String weeklyRuleOid, String newCalendarOid){
        CalendarRule currentRule = CalendarRuleManager.getInstance().getCalendarRuleByOID(weeklyRuleOid);
        if(currentRule == null) {
            return;
        }
        
        try {
            CalendarRuleWeekly cRuleCloned = (CalendarRuleWeekly) currentRule.clone();
            
            cRuleCloned.setCalendarDayOid(newCalendarOid);
            
            CalendarRuleManager.getInstance().updateCalendarRuleWeekly(cRuleCloned);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(TAG, "can't update");
        }
    }
    
    public void deleteSpecificDay(CalendarRule specifRule) {
        CalendarRuleManager.getInstance().deleteCalendarRule(specifRule.getOid());
    }
    
    /**
     * Leaves the weekly rule in place and instead stores a final specific-day rule for this one
     * date. That rule has no calendar week oid and a priority one above the weekly rule's, so 5
     * becomes 6.
     */
    public void deleteSingleWeekly(Calendar calendar, CalendarRule oCurrentWeeklyRule) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        
        CalendarRuleSpecificDay cSpecifDay = new CalendarRuleSpecificDay(day, month+1, year, null);
        cSpecifDay.setFinalRule(true);
        cSpecifDay.setPriority(oCurrentWeeklyRule.getPriority()+1);
        
        CalendarRuleManager.getInstance().createCalendarRuleSpecific(cSpecifDay);
    }
    
    /**
     * Removes the weekly rule itself by oid, unlike deleteSingleWeekly, which only adds a rule for
     * one date.
     */
    public void deleteAllWeekly(CalendarRule oCurrentWeeklyRule) {
        CalendarRuleManager.getInstance().deleteCalendarRule(oCurrentWeeklyRule.getOid());
    }
    
    @Override
    public void initialize() {

    }

    @Override
    public void clear() {
        sInstance = null;
    }
}
