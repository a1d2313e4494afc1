/*
 * Abstract base for a C-style for statement whose three header parts are found by position. The
 * initialization is the first child of either of two node types. The condition and the update are
 * found by walking siblings after the first and second semicolon tokens. No state is kept: each
 * getter re-scans the children on every call.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForStatement;
import com.jetbrains.swift.psi.SwiftPsiElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class SwiftForStatementImpl extends SwiftStatementGenImpl implements SwiftForStatement {
  /**
   * The initialization may be a variable declaration or a plain expression list, so one set lets a
   * single lookup return whichever child comes first.
   */
  private static final TokenSet INITIALIZATION_TOKEN_SET = TokenSet.create(SwiftParserTypes.VARIABLE_DECLARATION, SwiftParserTypes.EXPRESSION_LIST);

  public SwiftForStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftPsiElement getInitialization() {
    return (SwiftPsiElement)findChildByType(INITIALIZATION_TOKEN_SET);
  }

  @Override
  @Nullable
  public SwiftExpression getCondition() {
    // Example: for "i = 0; i < n; i++" the walk starts after the first semicolon and returns "i <
    // n". For "i = 0; ; i++" it reaches the second semicolon first and returns null.
    final List<PsiElement> semicolons = findChildrenByType(SwiftParserTypes.SEMICOLON);
    if(semicolons.size() > 0) {
      PsiElement firstSemicolon = semicolons.get(0);
      PsiElement sibling = firstSemicolon.getNextSibling();
      while (sibling != null) {
        if (sibling instanceof SwiftExpression) {
          return (SwiftExpression)sibling;
        } else if (sibling.getNode().getElementType() == SwiftParserTypes.SEMICOLON) {
          return null;
        }
        sibling = sibling.getNextSibling();
      }
    }
    return null;
  }

  @Override
  @Nullable
  public SwiftExpression getUpdate() {
    final List<PsiElement> semicolons = findChildrenByType(SwiftParserTypes.SEMICOLON);
    // At least two semicolons are needed. The walk has no stop token, so it returns the first
    // expression anywhere after the second semicolon, or null if none follows.
    if(semicolons.size() > 1) {
      PsiElement secondSemicolon = semicolons.get(1);
      PsiElement sibling = secondSemicolon.getNextSibling();
      while (sibling != null) {
        if (sibling instanceof SwiftExpression) {
          return (SwiftExpression)sibling;
        }
        sibling = sibling.getNextSibling();
      }
    }
    return null;
  }
}
