// Stand-in for the C-family engine: the root type of a C-family file or code fragment; its text is parsed by doParse
// over a builder of the C-family language.
package com.jetbrains.cidr.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.cidr.lang.OCLanguage;

public class OCFileElementType extends IFileElementType {
  public OCFileElementType(String debugName) {
    super(debugName, OCLanguage.getInstance());
  }

  @Override
  protected ASTNode doParseContents(ASTNode chameleon, PsiElement psi) {
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(psi == null ? null : psi.getProject(), chameleon, null,
                                                                       getLanguage(), chameleon.getChars());
    return doParse(chameleon, builder).getFirstChildNode();
  }

  public ASTNode doParse(ASTNode chameleon, PsiBuilder builder) {
    return new OCParsing(builder, chameleon.getElementType()).parseTypeText();
  }
}
