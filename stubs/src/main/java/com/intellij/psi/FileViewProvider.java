// Stand-in for the IDE platform: the PSI view of one file's text (one root per language).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public interface FileViewProvider {
  PsiManager getManager();

  VirtualFile getVirtualFile();

  CharSequence getContents();

  Language getBaseLanguage();

  PsiFile getPsi(Language target);

  default List<PsiFile> getAllFiles() {
    PsiFile file = getPsi(getBaseLanguage());
    return file == null ? List.of() : List.of(file);
  }

  default java.util.Set<Language> getLanguages() {
    return java.util.Set.of(getBaseLanguage());
  }

  /** The document of the text: the file's document, or (for text made in memory) one of its own. */
  default com.intellij.openapi.editor.Document getDocument() {
    VirtualFile file = getVirtualFile();
    return file == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
  }

  default boolean isPhysical() {
    return getVirtualFile() != null;
  }

  default long getModificationStamp() {
    return 0;
  }

  default PsiElement findElementAt(int offset) {
    PsiFile file = getPsi(getBaseLanguage());
    return file == null ? null : file.findElementAt(offset);
  }
}
