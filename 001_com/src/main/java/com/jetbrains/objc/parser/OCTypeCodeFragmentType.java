/*
 * A file element type that parses its chameleon as a lone type instead of a whole file.
 */
package com.jetbrains.objc.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.jetbrains.cidr.lang.parser.OCFileElementType;
import com.jetbrains.cidr.lang.parser.OCParsing;

public class OCTypeCodeFragmentType extends OCFileElementType {
  protected OCTypeCodeFragmentType(String debugName) {
    super(debugName);
  }

  @Override
  public ASTNode doParse(ASTNode chameleon, PsiBuilder builder) {
    // The parser is tagged with the chameleon's own element type, and parseTypeText builds the
    // returned node.
    final OCParsing parsing = new OCParsing(builder, chameleon.getElementType());
    return parsing.parseTypeText();
  }
}
