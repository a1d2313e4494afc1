/*
 * Lets a root element type name its language and parse a chameleon node.
 */
package com.jetbrains.objc.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;

public interface OCRootElementType {
  public Language getLanguage();

  public ASTNode doParse(ASTNode chameleon, PsiBuilder builder);
}
