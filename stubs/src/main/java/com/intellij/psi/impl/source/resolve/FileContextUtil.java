// Stand-in for the IDE platform: keys that tie a parse to its file.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class FileContextUtil {
  private FileContextUtil() {
  }

  public static final Key<PsiFile> CONTAINING_FILE_KEY = Key.create("CONTAINING_FILE_KEY");
  public static final Key<PsiElement> INJECTED_IN_ELEMENT = Key.create("injectedIn");
}
