/*
 * Builds UiClass objects by reflection: label "Siren" loads
 * com.lorvivik.connexoon_window.uiclass.CSiren and calls its (String, DeviceType) constructor. A
 * missing class or constructor throws, and the exception propagates to the caller.
 */
package com.lorvivik.connexoon_window.uiclass;

import com.drarefen.epos.enums.DeviceType;
import com.drarefen.epos.uiclass.UiClass;
import com.drarefen.epos.uiclass.UiClassFactory;

public class CUIClassFactory extends UiClassFactory {

    public CUIClassFactory() {

    }

    /**
     * Instantiates the app's UiClass named "C" + labelName by reflection.
     */
    @Override
    public UiClass getUiClass(String labelName, DeviceType type) throws Exception {
        return (UiClass) Class.forName("com.lorvivik.connexoon_window.uiclass.C" + labelName).getConstructor(String.class, DeviceType.class).newInstance(labelName, type);
    }
}
