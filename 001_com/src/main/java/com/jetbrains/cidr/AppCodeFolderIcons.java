/*
 * Shared folder and group icons. Each virtual variant is its base icon drawn at half opacity, so
 * changing a base icon also changes its virtual variant.
 */
package com.jetbrains.cidr;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.IconLoader;
import com.intellij.util.PlatformIcons;

import javax.swing.Icon;

public class AppCodeFolderIcons {
  public static final Icon FOLDER_CLOSED_ICON = AllIcons.Modules.SourceRoot;
  public static final Icon VIRTUAL_FOLDER_ICON = IconLoader.getTransparentIcon(FOLDER_CLOSED_ICON, 0.5f);

  public static final Icon GROUP_CLOSED_ICON = PlatformIcons.DIRECTORY_CLOSED_ICON;
  public static final Icon VIRTUAL_GROUP_CLOSED_ICON = IconLoader.getTransparentIcon(GROUP_CLOSED_ICON, 0.5f);

}
