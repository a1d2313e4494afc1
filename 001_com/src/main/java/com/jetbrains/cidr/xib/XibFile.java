/*
 * A PSI file for XIB documents that is parsed as XML under its own element type, and that decides
 * where navigation opens the file.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.cidr.interfaceBuilder.IBUtils;

public class XibFile extends XmlFileImpl {
  private static IFileElementType fileElementType = new IFileElementType("XIB_FILE", XibLanguage.INSTANCE);

  public XibFile(FileViewProvider p) {
    super(p, fileElementType);
  }

  public void navigateInEditor() {
    VirtualFile vf = getVirtualFile();
    if (vf != null) {
      OpenFileDescriptor ofd = new OpenFileDescriptor(getProject(), vf);
      FileEditorManager.getInstance(getProject()).openEditor(ofd, true);
    }
  }

  @Override
  public void navigate(boolean requestFocus) {
    // With focus requested, IBUtils.openFileInIB is tried first; the default XML navigation runs
    // only when focus isn't requested or that call returns false.
    if (!requestFocus || !IBUtils.openFileInIB(getProject(), getVirtualFile())) {
      super.navigate(requestFocus);
    }
  }
}
