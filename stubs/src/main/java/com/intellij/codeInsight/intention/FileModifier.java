// Stand-in for the IDE platform: an action that modifies files (and may be previewed on a copy).
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface FileModifier {
  default boolean startInWriteAction() {
    return true;
  }

  default PsiElement getElementToMakeWritable(PsiFile currentFile) {
    return currentFile;
  }

  default FileModifier getFileModifierForPreview(PsiFile target) {
    return this;
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.FIELD})
  @interface SafeFieldForPreview {
  }
}
