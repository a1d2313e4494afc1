// Stand-in for the IDE platform: common icons of the platform (blank placeholders here).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon DIRECTORY_CLOSED_ICON = IconLoader.getIcon("/nodes/folder.svg", PlatformIcons.class);
}
