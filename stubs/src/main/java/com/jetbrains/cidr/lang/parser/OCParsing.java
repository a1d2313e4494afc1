// Stand-in for the C-family engine: the C-family parser over a builder. No C-family grammar exists here: a type text
// is parsed as one node of the root type holding its tokens, and macros are not expanded (the builder's tokens).
package com.jetbrains.cidr.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

public class OCParsing {
  public final PsiBuilder builder;
  private final IElementType myRootType;

  public OCParsing(PsiBuilder builder, IElementType rootType) {
    this.builder = builder;
    myRootType = rootType;
  }

  public IElementType getTokenTypeExpandingMacros() {
    return builder.getTokenType();
  }

  public void advanceLexerExpandingMacros() {
    builder.advanceLexer();
  }

  public ASTNode parseTypeText() {
    PsiBuilder.Marker root = builder.mark();
    while (!builder.eof()) builder.advanceLexer();
    root.done(myRootType);
    return builder.getTreeBuilt();
  }
}
