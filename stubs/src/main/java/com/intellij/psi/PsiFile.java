// Stand-in for the IDE platform: the parsed tree of one file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Name, manager, project, type and directory all come from the view provider, which in this stub
 * is null unless overridden, unlike the platform, where every PsiFile has one.
 */
public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  default FileViewProvider getViewProvider() { return null; }

  default VirtualFile getVirtualFile() { FileViewProvider vp = getViewProvider(); return vp == null ? null : vp.getVirtualFile(); }

  default String getName() { VirtualFile f = getVirtualFile(); return f == null ? "" : f.getName(); }

  @Override
  default PsiManager getManager() { FileViewProvider vp = getViewProvider(); return vp == null ? null : vp.getManager(); }

  @Override
  default Project getProject() { PsiManager m = getManager(); return m == null ? null : m.getProject(); }

  @Override
  default PsiFile getContainingFile() { return this; }

  default PsiFile getOriginalFile() { return this; }

  default FileType getFileType() { VirtualFile f = getVirtualFile(); return f == null ? null : f.getFileType(); }

  /** A file's parent is the directory it is in. */
  @Override
  default PsiDirectory getParent() {
    return getContainingDirectory();
  }

  default PsiDirectory getContainingDirectory() {
    VirtualFile f = getVirtualFile();
    VirtualFile parent = f == null ? null : f.getParent();
    PsiManager m = getManager();
    return parent == null || m == null ? null : m.findDirectory(parent);
  }

  /**
   * Always 0 in this stub, while the platform's files report a stamp that changes as they are
   * edited.
   */
  default long getModificationStamp() { return 0; }

  default void clearCaches() { }

  default void subtreeChanged() { }

  /** The reference at the offset: from the leaf there up to the file, the first element with a reference covering it. */
  @Override
  default PsiReference findReferenceAt(int offset) {
    for (PsiElement e = findElementAt(offset); e != null && e != this; e = e.getParent()) {
      com.intellij.openapi.util.TextRange range = e.getTextRange();
      if (range == null) continue;
      int inElement = offset - range.getStartOffset();
      for (PsiReference reference : e.getReferences()) {
        com.intellij.openapi.util.TextRange r = reference.getRangeInElement();
        if (r.getStartOffset() <= inElement && inElement <= r.getEndOffset()) return reference;
      }
      for (PsiReference reference : com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(e)) {
        com.intellij.openapi.util.TextRange r = reference.getRangeInElement();
        if (r.getStartOffset() <= inElement && inElement <= r.getEndOffset()) return reference;
      }
      if (e instanceof PsiFile) break;
    }
    return null;
  }
}
