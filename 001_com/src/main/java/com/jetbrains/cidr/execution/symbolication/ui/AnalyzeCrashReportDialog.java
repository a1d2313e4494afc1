package com.jetbrains.cidr.execution.symbolication.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.unscramble.AnalyzeStacktraceUtil;
import com.jetbrains.cidr.execution.symbolication.NativeLibLookup;
import com.jetbrains.cidr.execution.symbolication.OCStackTraceConsoleFilter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for a crash report (pasted), the folder holding the crashed program's binaries or their debug symbols, and
 * the architecture the program ran on; OK opens the report in a console whose stack frames link to their source
 * places, looked up in those binaries.
 */
public class AnalyzeCrashReportDialog extends DialogWrapper {
  private static final String[] ARCHITECTURES = {"arm64", "arm64e", "x86_64", "armv7", "i386"};

  @NotNull private final Project myProject;
  private final JTextArea myReportArea = new JTextArea(20, 80);
  private final DirectoryFieldWithBrowseButton myBinariesField;
  private final JComboBox<String> myArchitectureBox = new JComboBox<>(ARCHITECTURES);

  public AnalyzeCrashReportDialog(@NotNull Project project) {
    super(project);
    myProject = project;
    myBinariesField = new DirectoryFieldWithBrowseButton(project, myReportArea);
    setTitle("Analyze Crash Report");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel fields = new JPanel(new GridLayout(0, 2));
    fields.add(new JLabel("Binaries and dSYMs folder:"));
    fields.add(myBinariesField);
    fields.add(new JLabel("Architecture:"));
    fields.add(myArchitectureBox);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel("Crash report:"), BorderLayout.NORTH);
    panel.add(new JScrollPane(myReportArea), BorderLayout.CENTER);
    panel.add(fields, BorderLayout.SOUTH);
    return panel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myReportArea;
  }

  @Override
  protected void doOKAction() {
    // The folder's entries are the binaries the lookup reads (bundles and dSYMs as the lookup reads them); with no
    // folder the frames get no links.
    VirtualFile folder = myBinariesField.getDirectory();
    List<File> binaries = new ArrayList<>();
    if (folder != null) {
      File[] entries = new File(folder.getPath()).listFiles();
      if (entries != null) {
        Arrays.sort(entries);
        binaries.addAll(Arrays.asList(entries));
      }
    }
    NativeLibLookup lookup = new NativeLibLookup(binaries, (String)myArchitectureBox.getSelectedItem());
    Disposer.register(myProject, lookup);
    AnalyzeStacktraceUtil.addConsole(myProject, List.of(new OCStackTraceConsoleFilter(myProject, lookup)), "Crash Report",
                                     myReportArea.getText());
    super.doOKAction();
  }
}
