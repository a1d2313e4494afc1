/*
 * Settings panel for the Swift toolchain directory. fillUi has to run before reset, because it
 * creates the alarm and the widgets: a path label, a text field with a folder browser, a version
 * label and a box. Each edit of the field schedules a delayed check on a pooled thread through the
 * alarm. That check reads the compiler version and the toolchain support errors, then writes them
 * to the version label on the UI thread. isModified, validate, apply and reset compare or copy the
 * field against SwiftSettings. apply offers an IDE restart when the stored directory changed, and
 * disposeUIResources cancels pending checks through the shared disposable.
 */
package com.jetbrains.swift.swiftpm.settings;

import com.intellij.ide.IdeBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.externalSystem.util.ExternalSystemSettingsControl;
import com.intellij.openapi.externalSystem.util.ExternalSystemUiUtil;
import com.intellij.openapi.externalSystem.util.PaintAwarePanel;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.DialogWrapperDialog;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.panels.HorizontalBox;
import com.intellij.util.Alarm;
import com.intellij.util.SmartList;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftLanguageBundle;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerSettings;
import com.jetbrains.swift.SwiftSettings;
import com.jetbrains.swift.swiftpm.toolchain.SwiftToolchainLayout;

import java.awt.Container;
import java.io.File;

import javax.swing.Icon;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftPackageManagerSettingsControl implements ExternalSystemSettingsControl<SwiftPackageManagerSettings> {

  /**
   * Its text is the only source of the chosen path; reset sets it to an empty string when no
   * directory is stored.
   */
  private TextFieldWithBrowseButton myToolchainDirField;
  private JBLabel                   swiftToolchainVersionLabel;
  private JBLabel                   swiftToolchainLabel;
  private HorizontalBox             box;

  /**
   * Parent of the alarm. Disposing it drops queued checks, and the disposed test in
   * updateToolchainUIState uses it to skip label updates after the panel is gone.
   */
  private final Disposable ALARM_DISPOSABLE_PARENT = Disposer.newDisposable();
  /**
   * Created in fillUi, so updateToolchainUIState and reset fail if called before fillUi.
   */
  private Alarm alarm;
  private final SwiftSettings mySettings = SwiftSettings.getInstance();

  @Override
  public void fillUi(@NotNull PaintAwarePanel canvas, int indentLevel) {
    // A pooled thread keeps the compiler version lookup off the UI thread.
    alarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, ALARM_DISPOSABLE_PARENT);

    canvas.add(swiftToolchainLabel = new JBLabel(SwiftLanguageBundle.message("settings.swift.toolchain.path") + ":"),
               ExternalSystemUiUtil.getLabelConstraints(indentLevel));
    canvas.add(myToolchainDirField = new TextFieldWithBrowseButton(), ExternalSystemUiUtil.getFillLineConstraints(indentLevel));

    // A fresh fill-line constraint moved to column 1 with width 1, so the version label sits under
    // the text field, not under the path label.
    GridBag constraints = ExternalSystemUiUtil.getFillLineConstraints(indentLevel);
    constraints.gridx = 1;
    constraints.gridwidth = 1;
    canvas.add(swiftToolchainVersionLabel = new JBLabel(" ", UIUtil.ComponentStyle.SMALL), constraints);

    // The box has no content; it serves as the parent component for the restart dialog.
    canvas.add(box = new HorizontalBox(), ExternalSystemUiUtil.getFillLineConstraints(indentLevel));

    // The second argument true allows folders only; files, jars and multiple selection are off.
    FileChooserDescriptor toolchainDirDescriptor = new FileChooserDescriptor(false, true, false, false, false, false) {
      @Override
      public void validateSelectedFiles(VirtualFile @NotNull [] files) {
        // Only the first file is checked, which matches the single-selection descriptor.
        VirtualFile toolchainDir = files[0];
        assert toolchainDir != null;
        File toolchainDirFile = VfsUtilCore.virtualToIoFile(toolchainDir);
        SmartList<String> errorsMessages = new SmartList<>();
        SwiftToolchainLayout toolchainLayout = SwiftToolchainLayout.getInstance();
        if (!toolchainLayout.isToolchainSupported(toolchainDirFile, errorsMessages)) {
          // Rejects the chosen folder with all collected support errors, one per line.
          throw new IllegalArgumentException(StringUtil.join(errorsMessages, "\n"));
        }
      }

      @Override
      public boolean isFileSelectable(@Nullable VirtualFile file) {
        if (file == null) {
          return false;
        }

        // The canonical file resolves links before the toolchain test; if it cannot be resolved,
        // the file is not selectable.
        VirtualFile canonicalFile = file.getCanonicalFile();
        return canonicalFile != null && SwiftToolchainLayout.getInstance().isToolchainDir(VfsUtilCore.virtualToIoFile(canonicalFile));
      }
    };

    myToolchainDirField.addBrowseFolderListener(new TextBrowseFolderListener(toolchainDirDescriptor) {
      @Override
      protected @Nullable VirtualFile getInitialFile() {
        // Walks up from the typed path to its nearest existing ancestor, so /a/b/missing opens at
        // /a/b. Empty text gives File(""), which does not exist and has no parent, so the default
        // toolchain directory is used.
        File initialFile = getSpecifiedToolchainDir();
        while (initialFile != null && !initialFile.exists()) {
          initialFile = initialFile.getParentFile();
        }
        if (initialFile == null) {
          initialFile = SwiftToolchainLayout.getInstance().getDefaultToolchainDir();
        }
        return initialFile == null ? null : VfsUtil.findFileByIoFile(initialFile, false);
      }
    });

    myToolchainDirField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        updateToolchainUIState();
      }
    });
  }


  private void updateToolchainUIState() {
    // Debounce: each edit cancels the pending check and queues a new one 300 ms later, so a burst
    // of keystrokes runs only one check, after the last edit.
    alarm.cancelAllRequests();
    alarm.addRequest(() -> {
      String toolchainDirPath = myToolchainDirField.getText();
      SmartList<@Nls String> errorMessages = new SmartList<>();
      Pair<Version, @NlsSafe String> versionAndExtraInfo = SwiftCompilerSettings.getSwiftCompilerVersionAndExtraInfo(toolchainDirPath);

      final Version swiftVersion = versionAndExtraInfo.first;
      // An unknown version shows a single space, the same text the label starts with in fillUi.
      final String versionText = !swiftVersion.equals(SwiftCompilerSettings.SWIFT_UNKNOWN_VERSION)
                                 ? SwiftPackageManagerBundle.message("settings.toolchain.version", swiftVersion, versionAndExtraInfo.second) : " ";
      // A null icon clears the warning left by an earlier check.
      Icon icon = SwiftToolchainLayout.getInstance().isToolchainSupported(new File(toolchainDirPath), errorMessages)
                  ? null
                  : UIUtil.getBalloonWarningIcon();

      UIUtil.invokeLaterIfNeeded(() -> {
        // The check may finish after the panel has been disposed; writing to the label then is
        // skipped.
        if (Disposer.isDisposed(ALARM_DISPOSABLE_PARENT)) {
          return;
        }

        swiftToolchainVersionLabel.setIcon(icon);
        // Support errors take precedence over the version text and use the normal color; a clean
        // result uses the brighter color.
        if (!errorMessages.isEmpty()) {
          @Nls String errorMessage = StringUtil.join(errorMessages, "\n");
          swiftToolchainVersionLabel.setFontColor(UIUtil.FontColor.NORMAL);
          swiftToolchainVersionLabel.setText(StringUtil.notNullize(errorMessage));
        }
        else {
          swiftToolchainVersionLabel.setFontColor(UIUtil.FontColor.BRIGHTER);
          swiftToolchainVersionLabel.setText(versionText);
        }
      });
    }, 300);
  }

  /**
   * Empty text yields File(""), a relative path that does not exist.
   */
  private @NotNull File getSpecifiedToolchainDir() {
    return new File(myToolchainDirField.getText());
  }

  @Override
  public boolean isModified() {
    return !FileUtil.filesEqual(mySettings.getToolchainDir(), getSpecifiedToolchainDir());
  }

  @Override
  public void apply(@NotNull SwiftPackageManagerSettings settings) {
    // A restart is offered only when updateToolchainDir reports true.
    if (mySettings.updateToolchainDir(getSpecifiedToolchainDir())) {
      suggestRestart();
    }
  }

  @Override
  public boolean validate(@NotNull SwiftPackageManagerSettings settings) throws ConfigurationException {
    SmartList<@Nls String> errorMessages = new SmartList<>();
    SwiftToolchainLayout toolchainLayout = SwiftToolchainLayout.getInstance();
    // Same support check as the chooser and the version label, but failing here raises a
    // ConfigurationException that blocks apply.
    if (!toolchainLayout.isToolchainSupported(getSpecifiedToolchainDir(), errorMessages)) {
      throw new ConfigurationException(StringUtil.join(errorMessages, "\n"));
    }
    return true;
  }

  @Override
  public void reset() {
    File toolchainDir = mySettings.getToolchainDir();
    myToolchainDirField.setText(toolchainDir == null ? "" : toolchainDir.getPath());
    // Refreshes the version label for the path just loaded from settings.
    updateToolchainUIState();
  }

  @Override
  public void showUi(boolean show) {
    //Empty
  }

  @Override
  public void disposeUIResources() {
    // The alarm parent is disposed first so that queued checks stop and late label updates see the
    // disposed state.
    Disposer.dispose(ALARM_DISPOSABLE_PARENT);
    ExternalSystemUiUtil.disposeUi(this);
  }

  private void suggestRestart() {
    // Asks with the box as parent; only the yes answer restarts.
    if (MessageDialogBuilder
          .yesNo(SwiftPackageManagerBundle.message("settings.restart.suggest.title"),
                 SwiftPackageManagerBundle.message("settings.restart.suggest", ApplicationNamesInfo.getInstance().getProductName()))
          .yesText(IdeBundle.message("ide.restart.action"))
          .noText(IdeBundle.message("ide.postpone.action"))
          .ask(box)) {
      ApplicationEx application = ApplicationManagerEx.getApplicationEx();
      // The restart is queued for a non-modal moment, so it runs after the settings dialog below
      // has closed.
      application.invokeLater(() -> application.restart(true), ModalityState.NON_MODAL);
      // Closes the enclosing settings dialog with OK when the label's root pane belongs to a
      // DialogWrapperDialog.
      Container container = swiftToolchainVersionLabel.getRootPane().getParent();
      if (container instanceof DialogWrapperDialog) {
        ((DialogWrapperDialog)container).getDialogWrapper().close(DialogWrapper.OK_EXIT_CODE);
      }
      disposeUIResources();
    }
  }
}
