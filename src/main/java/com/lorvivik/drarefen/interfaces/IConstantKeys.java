package com.lorvivik.drarefen.interfaces;

/**
 * Example: a UIClass "Foo" gives the key "core_common_js_uiclasses_Foo".
 */
public class IConstantKeys {

	/**
	 * This key allows you to retrieve the android resource key from a
	 * UIClass string similar to String key = KEY_UI_CLASS_PREFIX +UIClass .
	 * 
	 */
	public static final String KEY_UI_CLASS_PREFIX = "core_common_js_uiclasses_";
	
}
