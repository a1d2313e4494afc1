// Stand-in for the C-family engine: the new-file dialog of a project model of plain folders (the dialog itself).
package com.jetbrains.cidr.lang.actions.newFile;

import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

public class DirectoryBasedCreateFileDialog extends DialogWrapper {
  private final OCNewFileActionBase.CreateFileDialogBase myPeer;

  public DirectoryBasedCreateFileDialog(OCNewFileActionBase.CreateFileDialogBase peer) {
    super(peer.getProject());
    myPeer = peer;
    setTitle(peer.getTitle());
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myPeer.createCenterPanel();
  }

  @Override
  protected void doOKAction() {
    if (myPeer.checkCanDoOKAction()) super.doOKAction();
  }
}
