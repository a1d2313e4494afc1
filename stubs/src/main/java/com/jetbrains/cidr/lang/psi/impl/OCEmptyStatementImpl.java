// Stand-in for the C-family engine: an empty statement `;` made by the element factory (no C-family parser here).
package com.jetbrains.cidr.lang.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCEmptyStatement;

public class OCEmptyStatementImpl extends CompositePsiElement implements OCEmptyStatement {
  public static final IElementType TYPE = new IElementType("OC_EMPTY_STATEMENT", OCLanguage.getInstance());

  public OCEmptyStatementImpl() {
    super(TYPE);
    rawAddChildren(new LeafPsiElement(OCTokenTypes.SEMICOLON, ";"));
  }
}
