/*
 * Embeds a generic create-file dialog in the Xcode group-and-target chooser, so one window asks
 * for the file details, the group and the targets. The constructor registers itself as the generic
 * dialog's wrapper, and the generic dialog then reports OK enablement and errors back through
 * setOKEnabled and setErrorMessage. fillControls picks a starting directory and keeps the location
 * field in step with the chosen group. It then places the generic controls above the base controls
 * and validates once. Pressing OK and disposal are also routed to the generic dialog.
 */
package com.jetbrains.cidr.actions.newFile;

import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.actions.ChooseGroupAndTargetsDialog;
import com.jetbrains.cidr.actions.XcodeGroupCombo;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.lang.actions.newFile.DialogWrapperFacade;
import com.jetbrains.cidr.lang.actions.newFile.OCNewFileActionBase;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class XcodeCreateFileDialog extends ChooseGroupAndTargetsDialog implements DialogWrapperFacade {

  private final OCNewFileActionBase.CreateFileDialogBase createFileDialog;

  public XcodeCreateFileDialog(final PBXProjectFile file,
                               final PsiDirectory selectedDir,
                               final PBXGroup selectedGroup,
                               final OCNewFileActionBase.CreateFileDialogBase dlg) {
    super(file, dlg.getTitle(), selectedDir, selectedGroup, false, null);

    createFileDialog = dlg;
    createFileDialog.setWrapper(this);
    // init() comes after createFileDialog is assigned and wired, since the overridden methods
    // below read that field.
    init();
  }

  @Override
  protected void fillControls(FormBuilder builder) {
    final PBXGroup group = getSelectedGroup();
    // When no directory was chosen yet, the directory of the selected group's physical parent is
    // used, but only if it resolves to an existing directory.
    if (createFileDialog.getSelectedDir() == null && group != null) {
      final PBXReference parent = group.findPhysicalParent();
      if (parent != null) {
        final VirtualFile physicalDir = parent.findFile();
        if (physicalDir != null && physicalDir.isDirectory()) {
          createFileDialog.setSelectedDir(PsiManager.getInstance(getProject()).findDirectory(physicalDir));
        }
      }
    }

    getGroupComboBox().addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        final Object item = e.getItem();
        if (!(item instanceof XcodeGroupCombo.GroupTreeNode)) return;

        final PBXGroup group = ((XcodeGroupCombo.GroupTreeNode)item).getGroup();
        // Once the user has edited the location, choosing another group no longer overwrites it.
        if (!createFileDialog.isLocationWasManuallyChanged()) {
          createFileDialog.getLocationField().setText(group.resolvePath());
          createFileDialog.setLocationWasManuallyChanged(false);  // the text set above does not count as a manual change
        }
      }
    });

    // Layout order is the generic controls, then a separator, then the base group and target
    // controls.
    createFileDialog.fillGenericControls(builder);
    builder.addSeparator();

    super.fillControls(builder);
    // Validating here makes the OK button reflect the initial values before any edit.
    createFileDialog.validateOkAction();
  }

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return createFileDialog.getPreferredFocusedComponent();
  }

  protected void doOKAction() {
    // The dialog closes only if the generic dialog accepts its current input.
    if (createFileDialog.checkCanDoOKAction()) {
      super.doOKAction();
    }
  }

  protected void dispose() {
    super.dispose();
    // The generic dialog's disposable is released after the base dialog is disposed.
    Disposer.dispose(createFileDialog.getDisposable());
  }

  @Override
  public void setOKEnabled(boolean enabled) {
    setOKActionEnabled(enabled);
  }

  @Override
  public void setErrorMessage(@Nullable String errorMessage) {
    setErrorText(errorMessage);
  }
}
