// Stand-in for the IDE platform: opens an element's file in an editor (the host shows no editors).
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class EditorHelper {
  private EditorHelper() {
  }

  public static com.intellij.openapi.editor.Editor openInEditor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file != null && file.getVirtualFile() != null) {
      com.intellij.openapi.fileEditor.FileEditorManager.getInstance(element.getProject()).openFile(file.getVirtualFile(), true);
    }
    return null;
  }
}
