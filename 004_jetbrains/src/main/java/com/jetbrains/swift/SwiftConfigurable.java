/*
 * Settings page for the Swift toolchain directory and the Swift debugger option, both kept in the
 * shared SwiftSettings instance. createComponent must run first: it builds the fields, the alarm
 * and the listener that reset and later edits rely on. Each edit of the path schedules a debounced
 * background check whose version and warning text are then shown on the UI thread. apply validates
 * the directory before saving anything, and offers a restart when updateToolchainDir returns true.
 */
package com.jetbrains.swift;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.Alarm;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.CLionSwiftCommonBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftConfigurable implements SearchableConfigurable {
  private final SwiftSettings mySettings = SwiftSettings.getInstance();
  private TextFieldWithBrowseButton myToolchainDirField;
  private JBCheckBox myUseSwiftDebugger;
  private JBLabel swiftToolchainVersionLabel;
  private JBLabel swiftToolchainErrorMessagesLabel;
  private Alarm alarm;
  /**
   * Owns the alarm; disposeUIResources releases the alarm through this parent.
   */
  private final Disposable ALARM_DISPOSABLE_PARENT = Disposer.newDisposable();

  @NotNull
  @Override
  public String getId() {
    return "SwiftSettings";
  }

  @Nls
  @Override
  public String getDisplayName() {
    return "Swift Toolchain";
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "swift.settings";
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel(new GridBagLayout());

    GridBag bag = new GridBag().
      setDefaultWeightX(1, 1.0).
      setDefaultInsets(0, 0, 4, 10).
      setDefaultFill(GridBagConstraints.HORIZONTAL);

    // Gives the path label a 20-unit left indent.
    Insets innerInsets = JBUI.insets(-1, 20, -1, -1);

    panel.add(new JBLabel("Swift Toolchain Path"), bag.nextLine().next().insets(innerInsets));
    panel.add(myToolchainDirField = new TextFieldWithBrowseButton(), bag.next().coverLine());

    // Starts as a single space rather than empty text so the row keeps its height until the first
    // check fills it; the two next() calls place it under the text field, past the label column.
    panel.add(swiftToolchainVersionLabel =
                new JBLabel(" ", UIUtil.ComponentStyle.SMALL, UIUtil.FontColor.BRIGHTER),
              bag.nextLine().next().next().insetLeft(3).coverLine());

    // Only the second flag (folders) is true and multiple selection is off, so exactly one folder
    // can be chosen and validateSelectedFiles can read files[0].
    FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false) {
      @Override
      public void validateSelectedFiles(VirtualFile[] files) throws Exception {
        final VirtualFile virtualFile = files[0];
        assert virtualFile != null;

        final File file = VfsUtilCore.virtualToIoFile(virtualFile);

        final Ref<String> errorsMessagesRef = new Ref<>();

        // Rejects a folder the platform check refuses, turning any <br> separators in its message
        // into newlines for plain-text display.
        if (!SwiftPlatformSettings.isSwiftToolchainSupported(file, errorsMessagesRef)) {
          throw new IllegalArgumentException(errorsMessagesRef.get().replace("<br>", "\n"));
        }
      }

      @Override
      public boolean isFileSelectable(VirtualFile file) {
        String path = file.getCanonicalPath();
        // Only folders whose canonical path passes isValidToolchainPath are selectable; the null
        // Ref means no message is collected here.
        return path != null && SwiftPlatformSettings.isValidToolchainPath(path, null);
      }
    };

    myToolchainDirField.addBrowseFolderListener(new TextBrowseFolderListener(descriptor) {
      @Override
      @Nullable
      protected VirtualFile getInitialFile() {
        File initialDir = getSpecifiedToolchainDir();
        // Climbs to the nearest existing ancestor of the typed path, e.g. typing /a/b/c when only
        // /a exists opens the chooser at /a; a blank field or no existing ancestor falls back to
        // the platform default directory.
        while (initialDir != null && !initialDir.exists()) {
          initialDir = initialDir.getParentFile();
        }
        if (initialDir == null) {
          initialDir = SwiftPlatformSettings.getDefaultToolchainDir();
        }
        return initialDir == null ? null : VfsUtil.findFileByIoFile(initialDir, false);
      }
    });

    panel.add(myUseSwiftDebugger = new JBCheckBox("Use Swift debugger"), bag.nextLine()
      .next().insets(-1, -1, 0, -1).coverLine());
    // Horizontal offset of the checkbox text, used to line up the note and error rows with it.
    int checkBoxTextHorizontalOffset = UIUtil.getCheckBoxTextHorizontalOffset(myUseSwiftDebugger);

    panel.add(new JBLabel("Swift SDK comes with its own LLDB library; avoid using it when debugging non-Swift apps",
                          UIUtil.ComponentStyle.SMALL, UIUtil.FontColor.BRIGHTER), bag.nextLine()
                .next().insets(0, checkBoxTextHorizontalOffset, -1, -1).coverLine());

    panel.add(swiftToolchainErrorMessagesLabel = new JBLabel(UIUtil.ComponentStyle.SMALL),
              bag.nextLine().
                insets(6, checkBoxTextHorizontalOffset - 4 - UIUtil.getBalloonErrorIcon().getIconWidth(), 0, 0).
                coverLine());
    // Places the text at the top relative to the icon, so a multi-line HTML message starts level
    // with the icon.
    swiftToolchainErrorMessagesLabel.setVerticalTextPosition(SwingConstants.TOP);

    // Pooled thread keeps the checks in updateToolchainUIState off the UI thread; the alarm lives
    // as long as ALARM_DISPOSABLE_PARENT.
    alarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, ALARM_DISPOSABLE_PARENT);

    // Every change to the path field, including setText from reset, restarts the debounced check.
    myToolchainDirField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        updateToolchainUIState();
      }
    });

    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.add(panel, BorderLayout.NORTH);
    return wrapper;
  }

  private void updateToolchainUIState() {
    // Cancelling first debounces: typing three characters within 300 ms leaves only one request,
    // which runs 300 ms after the last keystroke.
    alarm.cancelAllRequests();
    alarm.addRequest(() -> {
      String toolchainDirPath = myToolchainDirField.getText();

      Ref<String> errorMessagesRef = new Ref<>();

      Pair<Version, String> versionAndExtraInfo = SwiftCompilerSettings.getSwiftCompilerVersionAndExtraInfo(toolchainDirPath);
      Version swiftVersion = versionAndExtraInfo.first;
      // An unknown version shows a single space, clearing the label without collapsing it.
      final String versionText = !swiftVersion.equals(SwiftCompilerSettings.SWIFT_UNKNOWN_VERSION) ?
                                 ("Toolchain version " + swiftVersion + " " + versionAndExtraInfo.second) : " ";

      // The support check also fills errorMessagesRef; a supported toolchain gets no icon,
      // otherwise the warning icon.
      Icon icon = SwiftPlatformSettings.isSwiftToolchainSupported(new File(toolchainDirPath), errorMessagesRef)
                  ? null : UIUtil.getBalloonWarningIcon();

      // Results computed on the pooled thread are posted to the UI thread before any Swing label
      // is touched.
      UIUtil.invokeLaterIfNeeded(() -> {
        String errorMessages = errorMessagesRef.get();
        if (errorMessages != null) {
          // Wrapping in html lets any <br> separators render as line breaks; a null message
          // becomes empty text, clearing the label.
          errorMessages = "<html>" + errorMessages + "</html>";
        }
        swiftToolchainErrorMessagesLabel.setText(StringUtil.notNullize(errorMessages));
        swiftToolchainErrorMessagesLabel.setIcon(icon);
        swiftToolchainVersionLabel.setText(versionText);
      });
    }, 300);
  }

  @Nullable
  private File getSpecifiedToolchainDir() {
    // Blank or whitespace-only text means no directory (null); other text is used untrimmed, so "
    // /opt" becomes a File with the leading space.
    return StringUtil.isEmptyOrSpaces(myToolchainDirField.getText()) ? null : new File(myToolchainDirField.getText());
  }

  @Override
  public boolean isModified() {
    // Modified when either the directory or the debugger flag differs from the stored settings.
    return !FileUtil.filesEqual(mySettings.getToolchainDir(), getSpecifiedToolchainDir()) ||
           mySettings.useSwiftDebugger() != myUseSwiftDebugger.isSelected();
  }

  @Override
  public void apply() throws ConfigurationException {
    Ref<String> errorMessagesRef = new Ref<>();
    // Validation runs before anything is written, so a rejected directory leaves both the debugger
    // flag and the path unchanged.
    if (!SwiftPlatformSettings.isSwiftToolchainSupported(getSpecifiedToolchainDir(), errorMessagesRef)) {
      throw new ConfigurationException(errorMessagesRef.get());
    }

    mySettings.setUseSwiftDebugger(myUseSwiftDebugger.isSelected());
    // The debugger flag is stored regardless; the restart prompt appears only when
    // updateToolchainDir returns true.
    if (mySettings.updateToolchainDir(getSpecifiedToolchainDir())) {
      suggestRestart();
    }
  }

  @Override
  public void reset() {
    File dir = mySettings.getToolchainDir();
    // A null stored directory shows as an empty field; setText notifies the document listener, and
    // the explicit update below cancels and reschedules that request, so only one check runs.
    myToolchainDirField.setText(dir == null ? "" : dir.getPath());
    myUseSwiftDebugger.setSelected(mySettings.useSwiftDebugger());
    updateToolchainUIState();
  }

  @Override
  public void disposeUIResources() {
    // Releases the alarm created in createComponent together with its parent.
    Disposer.dispose(ALARM_DISPOSABLE_PARENT);
  }

  private static void suggestRestart() {
    int result = Messages.showYesNoDialog(CLionSwiftCommonBundle.message("settings.clion.swift.suggestRestartMessage"),
                                          CLionSwiftCommonBundle.message("settings.clion.swift.suggestRestartMessageTitle"),
                                          CLionSwiftCommonBundle.message("settings.clion.restart"),
                                          CLionSwiftCommonBundle.message("settings.clion.postpone"),
                                          Messages.getQuestionIcon());
    // Any answer other than Yes skips the restart.
    if (result == Messages.YES) {
      ApplicationManagerEx.getApplicationEx().restart(true);
    }
  }
}
