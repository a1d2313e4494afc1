// Stand-in for the IDE platform: a plug-in's veto on formatting an element (the formatter is not used where one
// registered restriction, lang.formatter.restriction, disallows it).
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface LanguageFormattingRestriction {
  ExtensionPointName<LanguageFormattingRestriction> EP_NAME = ExtensionPointName.create("com.intellij.lang.formatter.restriction");

  boolean isFormatterAllowed(PsiElement context);

  default boolean isAutoFormatAllowed(PsiElement context) {
    return true;
  }
}
