/*
 * Shows a warning banner above Podfile editors when CocoaPods cannot be used: first when no SDK is
 * current, then when no CocoaPods gem version is found. Each banner offers a link that runs a
 * registered action to resolve the problem. Showing either banner also starts the Updater
 * application service, which subscribes to CocoaPods SDK updates and then refreshes every editor
 * notification on the event thread, so banners are recomputed after the SDK changes.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotificationProvider;
import com.intellij.ui.EditorNotifications;
import com.jetbrains.cidr.AppCodeBundle;

import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CocoaPodsNotificationProvider implements EditorNotificationProvider {
  @Override
  public @Nullable Function<? super @NotNull FileEditor, ? extends @Nullable JComponent> collectNotificationData(@NotNull Project project,
                                                                                                                 @NotNull VirtualFile file) {
    // The function runs per editor and returns null for no banner. The SDK check comes first, so a
    // missing SDK shows only the Ruby banner even when the gem is also missing.
    return fileEditor -> {
      if (!CocoaPodsUtils.isPodFile(file)) {
        return null;
      }

      if (CocoaPodsUtils.getCurrentSdk() == null) {
        Updater.ensureUpdaterIsLaunched();
        return createRubyPanel(fileEditor);
      }
      else if (CocoaPodsUtils.getGemVersion() == null) {
        Updater.ensureUpdaterIsLaunched();
        return createGemPanel(fileEditor);
      }
      return null;
    };
  }

  private static JComponent createRubyPanel(@NotNull FileEditor fileEditor) {
    EditorNotificationPanel notificationPanel = new EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Warning);
    notificationPanel.setText(AppCodeBundle.message("link.label.current.version.ruby.not.selected.cocoapods.actions.analyses.will.not.work"));
    // The second argument is an action id; clicking the link invokes that registered action.
    notificationPanel.createActionLabel(AppCodeBundle.message("link.label.configure.ruby"), "CocoaPods.SelectRuby");
    return notificationPanel;
  }

  private static JComponent createGemPanel(@NotNull FileEditor fileEditor) {
    EditorNotificationPanel notificationPanel = new EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Warning);
    notificationPanel.setText(AppCodeBundle.message("link.label.cocoapods.gem.not.installed"));
    notificationPanel.createActionLabel(AppCodeBundle.message("link.label.install.gem"), "CocoaPods.InstallGem");
    return notificationPanel;
  }


  /**
   * An application-level service, so at most one Updater exists and one subscription is made.
   */
  @Service(value = Service.Level.APP)
  private static final class Updater implements Disposable.Default {

    static void ensureUpdaterIsLaunched() {
      // Requesting the service is enough to create it; the result is discarded, and later calls
      // get the existing instance without subscribing again.
      ApplicationManager.getApplication().getService(Updater.class);
    }

    Updater() {
      // The service passes itself as the disposable owner of the subscription.
      CocoaPodsUtils.subscribeToCocoaPodsSdkUpdate(this, () -> checkStatus());
    }

    private static void checkStatus() {
      // invokeLater moves the refresh onto the event dispatch thread; updateAll makes every
      // provider, this one included, recompute its banners.
      ApplicationManager.getApplication().invokeLater(() -> EditorNotifications.updateAll());
    }
  }
}
