// Stand-in for the IDE platform: a group of attach targets in the attach-to-process list (order, title, item text and icon).
package com.intellij.xdebugger.attach;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import java.util.Comparator;
import javax.swing.Icon;

public interface XAttachPresentationGroup<T> extends Comparator<T> {
  int getOrder();

  String getGroupName();

  Icon getItemIcon(Project project, T info, UserDataHolder dataHolder);

  String getItemDisplayText(Project project, T info, UserDataHolder dataHolder);
}
