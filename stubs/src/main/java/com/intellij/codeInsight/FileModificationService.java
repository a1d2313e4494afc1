// Stand-in for the IDE platform: makes files writable before a change (every file is writable here).
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import java.util.Collection;

public class FileModificationService {
  private static final FileModificationService INSTANCE = new FileModificationService();

  public static FileModificationService getInstance() {
    return INSTANCE;
  }

  public boolean prepareFileForWrite(com.intellij.psi.PsiFile file) { return file != null; }
  public boolean preparePsiElementsForWrite(Collection<? extends PsiElement> elements) { return true; }
  public boolean preparePsiElementsForWrite(PsiElement... elements) { return true; }
}
