/*
 * Opens the CocoaPods settings page so a Ruby SDK can be chosen. The action shows only while
 * CocoaPodsUtils.getCurrentSdk returns null.
 */
package com.jetbrains.cidr.cocoapods.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;

public class SelectRubyAction extends AnAction {
  public SelectRubyAction() {
    super("Select Ruby SDK...");
  }

  public static boolean isAvailable() {
    return CocoaPodsUtils.getCurrentSdk() == null;
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    // The page is looked up by the same bundle name that CocoaPodsConfigurable returns as its
    // display name.
    ShowSettingsUtil.getInstance().showSettingsDialog(e.getProject(), AppCodeBundle.message("cocoapods.configurable.name"));
  }

  @Override
  public void update(final AnActionEvent e) {
    super.update(e);
    e.getPresentation().setEnabledAndVisible(isAvailable());
  }
}
