/*
 * Reads and edits this app's if-then setup triggers so that email notifications follow the user's
 * alert choice. Both public methods pick triggers the same way. The trigger's metadata must equal
 * the app trigger tag (ignoring case), its condition block must carry a device URL, and that
 * device must resolve to a supported sensor. isEmailAlertActive stops at the first picked trigger
 * whose default-trigger effect lists EMAIL. handleActivateAlertEmail adds or strips email on those
 * effects and saves each changed trigger through SetupTriggerManager.updateSetupTrigger. Both bail
 * out early in the ACCESS app type or when the account has no emails.
 */
package com.lorvivik.connexoon.helper;

import android.text.TextUtils;
import android.util.Log;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.Effects;
import com.drarefen.epos.models.SetupTrigger;
import com.lorvivik.connexoon.Connexoon;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods to deal with EmailAlert
 */
public class EmailAlertHelper {

    public static String TAG = EmailAlertHelper.class.getSimpleName();

    /**
     * Lazy check if Email Alert is Active on at least one of our setup Triggers
     * We are actually checking if The current user has Email set up on one of the setup Triggers
     * @return if EmailAlert is active on one trigger
     */
    public static boolean isEmailAlertActive() {
        //NOT ACTIVATED IN ACCESS APP
        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
            return false;
        }
        // Triggers belong to this app when their metadata matches this tag, compared ignoring
        // case.
        String triggerName = Connexoon.getApplicationTagForTrigger();
        List<SetupTrigger> triggerList = SetupTriggerManager.getInstance().getAllIfThenTriggers();
        if ((triggerList == null) || (triggerList.size() == 0)) {
            return false;
        }
        // Step 1 : build the effects with our emails
        Effects dashBoardMailEffect = getDefaultTriggerWithDashboard(true);
        // Both effects are built here only as a check that the account has at least one email;
        // neither is used further in this method.
        Effects mailEffect = getDefaultTriggerWithDashboard(false);
        if ((dashBoardMailEffect == null) || (mailEffect == null)) {
            return false;
        }
        // Step 2 : check if one trigger has alert on supported devices for mail
        for (SetupTrigger trigger : triggerList) {
            // Triggers with no metadata or no condition block cannot be matched to a device, so
            // they are skipped rather than ending the scan.
            if (TextUtils.isEmpty(trigger.getMetaData()) || trigger.getConditionBlock() == null) {
                continue;
            }
            if (trigger.getMetaData().equalsIgnoreCase(triggerName)) {
                String deviceUrl = trigger.getConditionBlock().getDeviceUrl();
                if (deviceUrl == null) {
                    continue;
                }
                Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
                if (device != null) {
                    if (isDeviceSupported(device)) {
                        if (isEffectsPresent(trigger)) {
                            // Only the first DefaultTriggerEffect in the list is inspected; a
                            // later one with EMAIL would not count.
                            Effects defaultTriggerEffect = getDefaultTriggerPresent(trigger.getEffects());
                            if (defaultTriggerEffect != null) {
                                if (isMailTriggerPresent(defaultTriggerEffect)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no picked trigger has EMAIL on its default effect, including when every
        // trigger was filtered out.
        return false;
    }

    /**
     * Add or remove EmailAlert on Setup Trigger.
     * Only on supported alerts.
     * @param activateEmailAlert - true for adding, false for removing
     * @return one plus the number of triggers changed
     */
    public static int handleActivateAlertEmail(boolean activateEmailAlert) {
        // add or remove Alert on triggers
        //NOT ACTIVATED IN ACCESS APP
        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
            return 1;
        }
        String triggerName = Connexoon.getApplicationTagForTrigger();
        // The manager's list is copied into a new list, so the loop walks that copy while triggers
        // are edited and saved.
        List<SetupTrigger> triggerList = new ArrayList<>();
        if (SetupTriggerManager.getInstance().getAllIfThenTriggers() != null) {
            triggerList.addAll(SetupTriggerManager.getInstance().getAllIfThenTriggers());
        }
        if (triggerList.size() == 0) {
            // nothing to process
            return 1;
        }
        Effects dashBoardMailEffect = getDefaultTriggerWithDashboard(true);
        Effects mailEffect = getDefaultTriggerWithDashboard(false);
        if ((dashBoardMailEffect == null) || (mailEffect == null)) {
            // impossible to create effect
            return 1;
        }
        // Starts at 1, so a return of 1 means no trigger changed; two updated triggers give 3.
        int updatedTrigger = 1;
        for (SetupTrigger trigger : triggerList) {
            if (TextUtils.isEmpty(trigger.getMetaData()) || trigger.getConditionBlock() == null) {
                continue;
            }
            if (trigger.getMetaData().equalsIgnoreCase(triggerName)) {
                String deviceUrl = trigger.getConditionBlock().getDeviceUrl();
                if (deviceUrl == null) {
                    continue;
                }
                Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
                // Set only by the add or remove branches below; it decides whether the trigger is
                // counted and saved.
                boolean isTriggerUpdated = false;
                if (device != null) {
                    if (isDeviceSupported(device)) {
                        if (isEffectsPresent(trigger)) {
                            Effects defaultTriggerEffect = getDefaultTriggerPresent(trigger.getEffects());
                            if (defaultTriggerEffect != null) {
                                if (isMailTriggerPresent(defaultTriggerEffect)) {
                                    // Remove path: EMAIL is present and the caller asked to
                                    // deactivate; when activating, nothing changes here.
                                    if (!activateEmailAlert) {
                                        // == remove
                                        List<Effects> rawEffects = trigger.getEffects();
                                        List<Effects> modifiedEffects = new ArrayList<>();
                                        for (Effects effects : rawEffects) {
                                            if (effects.getType() == Effects.EffectType.DefaultTriggerEffect) {
                                                // A null result means nothing worth keeping
                                                // remained, so the whole default effect is dropped
                                                // from the trigger.
                                                Effects realEffect = removeMailEffects(effects);
                                                if (realEffect != null) {
                                                    modifiedEffects.add(realEffect);
                                                }
                                                isTriggerUpdated = true;
                                                Log.d(TAG, " removed alert on " + trigger.getLabel());
                                            } else {
                                                modifiedEffects.add(effects);
                                            }
                                        }
                                        trigger.setEffects(modifiedEffects);
                                    }
                                } else {
                                    // Mail is absent and the caller is deactivating, so this
                                    // trigger needs no change.
                                    if (!activateEmailAlert) {
                                        continue;
                                    }
                                    List<Effects> rawEffects = trigger.getEffects();
                                    List<Effects> modifiedEffects = new ArrayList<>();
                                    for (Effects effects : rawEffects) {
                                        if (effects.getType() == Effects.EffectType.DefaultTriggerEffect) {
                                            // If the account has no emails, the effect is kept
                                            // unchanged, yet the trigger is still counted and
                                            // saved below.
                                            List<String> emailId = AccountManager.getInstance().getEmails();
                                            if ((emailId != null) && (emailId.size() != 0)) {
                                                effects.addNotificationType(Effects.NotificationType.EMAIL);
                                                effects.setEmailIds(emailId);
                                            }
                                            modifiedEffects.add(effects);
                                        } else {
                                            modifiedEffects.add(effects);
                                        }
                                    }
                                    trigger.setEffects(modifiedEffects);
                                    isTriggerUpdated = true;
                                    Log.d(TAG, " added alert on " + trigger.getLabel());
                                }

                            } else {
                                // Effects exist but none is a default-trigger effect, so a new
                                // dashboard-plus-email effect is appended.
                                if (!activateEmailAlert) {
                                    continue;
                                }
                                trigger.addEffects(dashBoardMailEffect);
                                isTriggerUpdated = true;
                                Log.d(TAG, " added alert on " + trigger.getLabel());
                            }
                        } else {
                            // The trigger has no effects at all, so the dashboard-plus-email
                            // effect becomes its first one.
                            if (!activateEmailAlert) {
                                continue;
                            }
                            trigger.addEffects(dashBoardMailEffect);
                            isTriggerUpdated = true;
                            Log.d(TAG, " added alert on " + trigger.getLabel());
                        }
                    } else {
                        // Unsupported devices are never touched, whichever way the caller asked.
                        continue;
                    }
                    if (isTriggerUpdated) {
                        updatedTrigger++;
                        // For luminance and temperature sensors, the condition block gets
                        // isTypeString(false) before the trigger is sent for update.
                        if ((device instanceof LuminanceSensor) || (device instanceof TemperatureSensor)) {
                            if (trigger.getConditionBlock() != null) {
                                trigger.getConditionBlock().isTypeString(false);
                            }
                        }
                        // Each changed trigger is saved on its own as soon as it is edited, not in
                        // one batch after the loop.
                        SetupTriggerManager.getInstance().updateSetupTrigger(trigger);
                    }
                }
            }
        }
        return updatedTrigger;
    }

    /**
     * Clears the email ids on the given effect itself, then keeps every notification type except
     * EMAIL. It returns null when nothing is left or only DASHBOARD is left; for example
     * [DASHBOARD, EMAIL] becomes [DASHBOARD] and gives null. Otherwise the same object comes back
     * with the reduced list, e.g. [DASHBOARD, EMAIL, X] keeps two types.
     */
    private static Effects removeMailEffects(Effects effects) {
        List<Effects.NotificationType> notificationTypes = effects.getNotificationType();
        List<Effects.NotificationType> cleaned = new ArrayList<>(notificationTypes.size());
        effects.setEmailIds(null);
        for (Effects.NotificationType type : notificationTypes) {
            if (type != Effects.NotificationType.EMAIL) {
                cleaned.add(type);
            }
        }
        switch (cleaned.size()) {
            case 0:
                return null;
            case 1:
                if (cleaned.get(0) == Effects.NotificationType.DASHBOARD) {
                    return null;
                } else {
                    effects.setNotificationType(cleaned);
                    return effects;
                }
            default:
                effects.setNotificationType(cleaned);
                return effects;
        }
    }

    /**
     * True if any listed notification type is EMAIL, wherever it sits in the list.
     */
    private static boolean isMailTriggerPresent(Effects effect) {
        for (Effects.NotificationType type : effect.getNotificationType()) {
            if (type == Effects.NotificationType.EMAIL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh DefaultTriggerEffect with types [DASHBOARD, EMAIL] when withDashboard is
     * true, else [EMAIL], addressed to the account's emails. Returns null when the account has no
     * emails.
     */
    private static Effects getDefaultTriggerWithDashboard(boolean withDashboard) {
        List<String> emailId = AccountManager.getInstance().getEmails();
        if (emailId.size() == 0) {
            return null;
        }
        Effects effects = new Effects(Effects.EffectType.DefaultTriggerEffect);
        if (withDashboard) {
            effects.addNotificationType(Effects.NotificationType.DASHBOARD);
        }
        effects.addNotificationType(Effects.NotificationType.EMAIL);
        effects.setEmailIds(emailId);
        return effects;
    }

    /**
     * Returns the first DefaultTriggerEffect in list order, or null when there is none.
     */
    private static Effects getDefaultTriggerPresent(List<Effects> effects) {
        for (Effects effect : effects) {
            if (effect.getType() == Effects.EffectType.DefaultTriggerEffect) {
                return effect;
            }
        }
        return null;
    }

    /**
     * False for both a null and an empty effects list.
     */
    private static boolean isEffectsPresent(SetupTrigger trigger) {
        return !((trigger.getEffects() == null) || (trigger.getEffects().size() == 0));
    }

    /**
     * Temperature and luminance sensors are always supported; contact sensors only when the app
     * type is WINDOW.
     */
    private static boolean isDeviceSupported(Device device) {
        if (device instanceof TemperatureSensor) {
            return true;
        }
        if (device instanceof LuminanceSensor) {
            return true;
        }
        // special case mail alert on contactSensor
        if ((Connexoon.APP_TYPE == Connexoon.Type.WINDOW) && ((device instanceof ContactSensor))) {
            return true;
        }
        return false;
    }
}
