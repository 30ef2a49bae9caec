package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.IgnoreCaseString;
import com.galtalor.android.mss.sdk.model.UpdaterNullableValue;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for Update classes
 * handle complex object definition easily using Java reflection
 * thus a end user should use this as base for all its Updater classes
 *
 * @param <T> class of the object associated to this updater
 */
public abstract class UpdaterWithJavaReflection<T> implements Updater {

    /**
     * Marks an updater string field meant to clear the target value.
     */
    static final String STRING_FORCE_NULL = "";

    /**
     * class of the object associate to this updater
     */
    private final transient Class<T> clsToUpdate;

    public UpdaterWithJavaReflection(Class<T> clsToUpdate) {
        this.clsToUpdate = clsToUpdate;
    }

    /**
     * WriteTo implementation through Reflection
     * all attributes of this
     * are looked up in clsToUpdate object and set
     * thus, this should have the same member names as clsToUpdate
     *
     * @param obj object to update
     */
    public void writeTo(T obj) {
        writeToWithReflection(obj, clsToUpdate);
    }

    public boolean isEqual(T obj) {
        return isEqualReflection(obj);
    }


    /**
     * check if this Updater matches the object passed in parameter
     *
     * @param obj object to compare with
     * @return true if every set value of this Updater matches the object
     */
    private boolean isEqualReflection(Object obj) {
        // Only fields declared directly on the concrete updater class are compared; fields of its
        // superclasses are skipped.
        Field[] fields = this.getClass().getDeclaredFields();
        boolean isEqual = true;
        for (Field fieldUpdater : fields) {
            try {
                Annotation ann = fieldUpdater.getAnnotation(IgnoreCaseString.class);
                boolean isIgnoreCase = ann != null;

                // Updater fields are matched to the target by name; a field with no match throws
                // NoSuchFieldException, which is caught and ignored, so it does not change the
                // result.
                Field fieldToUpdate = clsToUpdate.getDeclaredField(fieldUpdater.getName());
                fieldToUpdate.setAccessible(true);
                fieldUpdater.setAccessible(true);

                Object valOfInstanceToCompare = fieldToUpdate.get(obj);
                Object valOfUpdaterInstance = fieldUpdater.get(this);
                Class clsOfInstanceToCompare = fieldToUpdate.getType();

                // A nullable set to null only matches a null target; otherwise its wrapped value
                // is compared.
                if (valOfUpdaterInstance instanceof UpdaterNullableValue) {
                    //in case of NullableValue, we use get() to retrieve the internal value
                    UpdaterNullableValue updNullable = (UpdaterNullableValue) valOfUpdaterInstance;
                    if (updNullable.isNullValue() && valOfInstanceToCompare != null) {
                        isEqual = false;
                    } else if (!isEqualValue(updNullable.get(), valOfInstanceToCompare, clsOfInstanceToCompare, isIgnoreCase)) {
                        isEqual = false;
                    }
                } else if (!isEqualValue(valOfUpdaterInstance, valOfInstanceToCompare, clsOfInstanceToCompare, isIgnoreCase)) {
                    // serialVersionUID exists on both classes but never has to match.
                    if (fieldUpdater.getName().contains("serialVersionUID")) {
                        continue;
                    }
                    isEqual = false;
                }
            } catch (NoSuchFieldException e) {
                // nothing
            } catch (IllegalAccessException e) {
                // nothing
            } catch (Exception e) {
                //nothing
            }
        }
        return isEqual;
    }

    /**
     * check if two values are equal
     * @param valOfUpdaterInstance value held by the updater
     * @param valOfInstanceToCompare value held by the compared object
     * @param clsOfInstanceToCompare declared type of the compared field
     * @param isIgnoreCase compare strings ignoring case
     * @return true if the values are considered equal
     * @throws Exception
     */
    private boolean isEqualValue(Object valOfUpdaterInstance, Object valOfInstanceToCompare, Class clsOfInstanceToCompare, boolean isIgnoreCase) throws Exception {

        // A nested updater is compared recursively only when it targets the field's declared type;
        // if it does not, the checks below run on it instead.
        if (valOfUpdaterInstance instanceof UpdaterWithJavaReflection
                && (((UpdaterWithJavaReflection) valOfUpdaterInstance).clsToUpdate.isAssignableFrom(clsOfInstanceToCompare))) {
            if (!((UpdaterWithJavaReflection) valOfUpdaterInstance).isEqual(valOfInstanceToCompare))
                return false;
        }

        else if (valOfUpdaterInstance instanceof List && valOfInstanceToCompare instanceof List) {
            //in case of List (because equals of AbstractList also checks the order for equality ...)
            List<Object> l1 = (List<Object>) valOfInstanceToCompare;
            List<Object> l2 = (List<Object>) valOfUpdaterInstance;
            // now test for inclusion in both direction
            if (!(l1.containsAll(l2) && l2.containsAll(l1)))
                return false;
        } else if (valOfUpdaterInstance instanceof String && valOfInstanceToCompare instanceof String && isIgnoreCase) {
            if (!((String) valOfUpdaterInstance).equalsIgnoreCase((String) valOfInstanceToCompare))
                return false;
        } else if (valOfUpdaterInstance != null && !valOfUpdaterInstance.equals(valOfInstanceToCompare))
            return false;
        return true;
    }


    /**
     * fill object passed in parameter with values from the Updater
     * @param obj object to fill
     * @param clsToUpdate class whose declared fields are written
     */
    public void writeToWithReflection(Object obj, Class clsToUpdate) {
        // Same name matching as isEqualReflection; any reflection failure leaves that field as it
        // was and goes on to the next one.
        Field[] fieldsUpdater = this.getClass().getDeclaredFields();
        for (Field fieldUpdater : fieldsUpdater) {
            try {
                Field fieldToUpdate = clsToUpdate.getDeclaredField(fieldUpdater.getName());
                fieldToUpdate.setAccessible(true);
                fieldUpdater.setAccessible(true);
                Object valOfUpdaterInstance = fieldUpdater.get(this);
                Object valOfInstanceToUpdate = fieldToUpdate.get(obj);
                Class clsOfInstanceToUpdate = fieldToUpdate.getType();

                if (valOfUpdaterInstance instanceof UpdaterWithJavaReflection) {
                    // A nested updater writes into the target's existing object rather than
                    // replacing it.
                    if (((UpdaterWithJavaReflection)valOfUpdaterInstance).clsToUpdate.isAssignableFrom(clsOfInstanceToUpdate)) {
                        ((UpdaterWithJavaReflection)valOfUpdaterInstance).writeTo(valOfInstanceToUpdate);
                    }
                } else if(valOfUpdaterInstance instanceof UpdaterNullableValue) {
                    //in case of a nullable, we check if the value is null
                    UpdaterNullableValue updNullable = ((UpdaterNullableValue)valOfUpdaterInstance);
                    if(updNullable.isNullValue()) {
                        //we set null
                        fieldToUpdate.set(obj, null);
                    }else {
                        //no null, we use get() to retrieve the internal value
                        fieldToUpdate.set(obj, updNullable.get());
                    }
                } else if(valOfUpdaterInstance != null){
                    fieldToUpdate.set(obj, valOfUpdaterInstance);
                }
            } catch (NoSuchFieldException e) {
                // empty
            } catch (IllegalAccessException e) {
                // empty
            } catch (Exception e) {
                //empty
            }
        }
    }


    /**
     * return all attributes in a form of a map
     *
     * @return map of non-transient attribute names to their values
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> updaterAttrMap = new HashMap<>();
        Field[] fieldsUpdater = this.getClass().getDeclaredFields();
        for (Field fieldUpdater : fieldsUpdater) {
            try {
                fieldUpdater.setAccessible(true);
                // Transient fields such as clsToUpdate stay out of the map.
                if(!Modifier.isTransient(fieldUpdater.getModifiers())) {
                    Object valOfUpdaterInstance = fieldUpdater.get(this);
                    if(valOfUpdaterInstance instanceof UpdaterNullableValue) {
                        //in case of a nullable, we check if the value is null
                        UpdaterNullableValue updNullable = ((UpdaterNullableValue)valOfUpdaterInstance);
                        if(updNullable.isNullValue()) {
                            //we set null
                            updaterAttrMap.put(fieldUpdater.getName(), null);
                        }else {
                            //no null, we use get() to retrieve the internal value
                            updaterAttrMap.put(fieldUpdater.getName(),updNullable.get());
                        }
                    } else if (valOfUpdaterInstance != null) {
                        // Unset fields are left out, while a nullable set to null still adds its
                        // key with a null value.
                        updaterAttrMap.put(fieldUpdater.getName(),valOfUpdaterInstance);
                    }
                }
            } catch (Exception e) {
                // nothing
            }
        }
        return updaterAttrMap;
    }

}
