package com.drarefen.epos.uiclass

/** Orders UI classes by name. */
class UiClassComparator : Comparator<UiClass> {
    /**
     * Case is ignored, so "light" and "Light" compare as equal (0).
     */
    override fun compare(first: UiClass, second: UiClass): Int = first.name.compareTo(second.name, ignoreCase = true)
}
