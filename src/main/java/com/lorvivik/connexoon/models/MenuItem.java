/*
 * Holds a menu entry's title and icon resource ids plus a disabled flag, with no setters; the
 * two-argument constructor makes an enabled item.
 */
package com.lorvivik.connexoon.models;

public class MenuItem
{
  private int titleRes;
  private int iconRes;
  private boolean disable;

  public MenuItem(int titleRes, int iconRes, boolean disable)
  {
    this.titleRes = titleRes;
    this.iconRes = iconRes;
    this.disable = disable;
  }

  public MenuItem(int titleRes, int iconRes)
  {
    this(titleRes, iconRes, false);
  }

  public int getTitleRes()
  {
    return titleRes;
  }

  public int getIconRes()
  {
    return iconRes;
  }

  public boolean disable()
  {
    return disable;
  }
}
