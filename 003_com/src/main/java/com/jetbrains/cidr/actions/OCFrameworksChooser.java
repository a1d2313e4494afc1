/*
 * Dialog that lists framework entries with a section of Xcode target checkboxes below them.
 * updateActions keeps the buttons in step: it runs when actions are created, on tree selection and
 * on target checkbox changes. Add needs at least one entry and one fully selected target, while
 * the extra Other button needs only a target. Other opens a file chooser for frameworks and
 * libraries on disk, stores the picks in myBrowsedFiles and closes the dialog with EXIT_BY_BROWSE.
 * The caller can then read getBrowsedFiles and getSelectedTargets.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.actionSystem.MacOtherAction;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFrameworksChooser extends MemberChooser<OCFrameworkChooserObject> {
  /**
   * A close code for the Other path, distinct from the dialog's OK and cancel codes.
   */
  public static final int EXIT_BY_BROWSE = 3;

  /**
   * Null until the Other chooser returns; afterwards it holds only entries that passed the
   * selectable check, and may be empty.
   */
  private VirtualFile[] myBrowsedFiles;

  /**
   * Stays null when there are no entries, and then getSelectedTargets is empty, which keeps Add
   * and Other disabled.
   */
  @Nullable private JPanel myTargetsPanel;
  private ChooseOtherAction myBrowseAction;

  @NotNull private final Project myProject;

  public OCFrameworksChooser(OCFrameworkChooserObject[] frameworks, @NotNull Project project) {
    super(frameworks, false, true, project, null, new JCheckBox[0]);

    myProject = project;
  }

  @Override
  protected Action @NotNull [] createActions() {
    // Created before updateActions runs, so the Other button gets its initial enabled state too.
    myBrowseAction = new ChooseOtherAction();
    List<Action> actions = new ArrayList<>(Arrays.asList(super.createActions()));
    actions.add(myBrowseAction);
    // The OK button is relabelled to the Add text.
    getOKAction().putValue(Action.NAME, AppCodeBundle.message("frameworks.chooser.add.button"));
    updateActions();
    return actions.toArray(new Action[0]);
  }

  public VirtualFile [] getBrowsedFiles() {
    return myBrowsedFiles;
  }

  @Override
  protected JComponent createCenterPanel() {
    final JComponent panel = super.createCenterPanel();
    OCLog.LOG.assertTrue(panel != null);

    // With no entries, there is no target section and no tree listener.
    if (myElements.length == 0) return panel;

    myTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        // Deferred to a later event, so updateActions runs after the current selection event has
        // been handled.
        SwingUtilities.invokeLater(() -> updateActions());
      }
    });

    FormBuilder formBuilder = FormBuilder.createFormBuilder();
    // The target list comes only from the first entry's project file.
    XcodeTargetsFiller.createTargetsSection(
        myElements[0].getProjectFile(), null,
        formBuilder, null,
        new XcodeTargetsFiller.SelectionListener() {
          @Override
          public void selectionChanged() {
            OCFrameworksChooser.this.updateActions();
          }
        },
        true);
    myTargetsPanel = formBuilder.getPanel();

    JPanel container = new JPanel();
    container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
    container.add(panel);
    container.add(Box.createRigidArea(new Dimension(0, 10)));
    container.add(myTargetsPanel);

    // Minimum sizes keep BoxLayout from collapsing either the list or the target section.
    panel.setMinimumSize(new Dimension(150, 200));
    myTargetsPanel.setMinimumSize(new Dimension(150, 50));

    return container;
  }

  private void updateActions() {
    // mySelectedElements can be null before any selection, and that counts as nothing selected.
    boolean hasSelectedElements = mySelectedElements != null && !mySelectedElements.isEmpty();
    boolean hasSelectedTargets = !getSelectedTargets().isEmpty();

    if (myBrowseAction != null) {
      myBrowseAction.setEnabled(hasSelectedTargets);
    }
    setOKActionEnabled(hasSelectedElements && hasSelectedTargets);
  }

  @NotNull
  public List<PBXTarget> getSelectedTargets() {
    // Only fully selected checkboxes count, not partly selected ones.
    return myTargetsPanel != null ? XcodeTargetsFiller.gatherTargets(myTargetsPanel, ThreeStateCheckBox.State.SELECTED) : Collections.emptyList();
  }

  private class ChooseOtherAction extends DialogWrapper.DialogWrapperAction implements MacOtherAction {
    ChooseOtherAction() {
      super(AppCodeBundle.message("frameworks.chooser.other"));
    }

    @Override
    protected void doAction(ActionEvent e) {
      // Falls back to the user's home directory when the project has no base directory.
      VirtualFile initialDir = myProject.getBaseDir();
      if (initialDir == null) {
        final String home = SystemProperties.getUserHome();
        initialDir = LocalFileSystem.getInstance().findFileByIoFile(new File(home));
      }

      // Files, folders and multiple selection are allowed; an entry is selectable only when its
      // name maps to an Apple file type that is a framework wrapper or a library.
      FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, false, false, false, true) {
        @Override
        public boolean isFileSelectable(@Nullable VirtualFile file) {
          if (file == null) return false;

          AppleFileType type = AppleFileTypeManager.getInstance().findFileTypeByFilename(file.getName());
          return type != null && (type.isFrameworkWrapper() || type.isLibrary());
        }
      };

      FileChooser.chooseFiles(descriptor, null, initialDir, (List<VirtualFile> files) -> {
        // Applies the same selectable check to the returned list, so only matching entries are
        // stored.
        final List<VirtualFile> actualFiles = ContainerUtil.filter(files, file -> descriptor.isFileSelectable(file));
        myBrowsedFiles = VfsUtilCore.toVirtualFileArray(actualFiles);
        // With nothing left after filtering, the dialog stays open and myBrowsedFiles is an empty
        // array.
        if (!actualFiles.isEmpty()) {
          close(EXIT_BY_BROWSE);
        }
      });
    }
  }
}
