/*
 * Holds the closed-group icon and a half-transparent copy used for virtual groups.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.util.IconLoader;

import icons.AppcodeIcons;

import javax.swing.Icon;

public final class AppCodeGroupIcons {
  public static final Icon GROUP_CLOSED_ICON = AppcodeIcons.Group;

  public static final Icon VIRTUAL_GROUP_CLOSED_ICON = IconLoader.getTransparentIcon(GROUP_CLOSED_ICON, 0.5f);
}
