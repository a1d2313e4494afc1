/*
 * Opens the new Xcode project wizard, but first checks that Xcode is installed; if it is not, an
 * info dialog naming the expected location is shown instead.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.IdeCoreBundle;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.impl.welcomeScreen.NewWelcomeScreen;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CocoaCommonBundle;
import com.jetbrains.cidr.xcode.Xcode;

import org.jetbrains.annotations.NotNull;

public class NewXcodeProjectAction extends AnAction implements DumbAware {

  public NewXcodeProjectAction() {
    super(IdeCoreBundle.messagePointer("title.new.project"), AppCodeBundle.messagePointer("project.wizard.create.a.new.xcode.project"), null);
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    // Only the welcome-screen icon is adjusted; no other presentation change is made here.
    NewWelcomeScreen.updateNewProjectIconIfWelcomeScreen(e);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update runs on a background thread, since it only touches the event's presentation.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Xcode xcode = Xcode.getInstance();
    if (!xcode.isInstalled()) {
      Messages.showInfoMessage(CocoaCommonBundle.message("settings.xcode.notFound", xcode.getBasePath()),
                               CocoaCommonBundle.message("settings.xcode.notFound.title"));
      return;
    }

    final NewXcodeProjectWizard wizard = new NewXcodeProjectWizard(null);
    wizard.runWizard();
  }
}
