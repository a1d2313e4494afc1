package com.jetbrains.cidr.cocoapods.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Installs the CocoaPods gem into the chosen Ruby SDK, or updates it (the Podfile banner's link); a failure is shown
 * under the title the settings page uses too.
 */
public class InstallGemAction extends AnAction {
  public InstallGemAction() {
    super("Install CocoaPods Gem");
  }

  @NotNull
  public static String getErrorTitle(boolean gemInstalled) {
    return gemInstalled ? "Can't Update CocoaPods" : "Can't Install CocoaPods";
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(CocoaPodsUtils.getCurrentSdk() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Sdk sdk = CocoaPodsUtils.getCurrentSdk();
    if (sdk == null) return;
    boolean gemInstalled = CocoaPodsUtils.getGemVersion(sdk) != null;
    String errorMessage = CocoaPodsUtils.installOrUpdateGem(sdk);
    if (errorMessage != null) {
      Messages.showErrorDialog(e.getProject(), errorMessage, getErrorTitle(gemInstalled));
    }
  }
}
