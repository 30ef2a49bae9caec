/*
 * Named variants of Hue light widgets by dimming and colour capability.
 */
package com.lorvivik.drarefen.view.hue;

public enum HueLightWidgetType {
   DimmerHueSatOrCTLight, DimmerHueSaturationLight, DimmerColorTemperatureLight,
   DimmerRGBColouredLight, DimmerLight
}
