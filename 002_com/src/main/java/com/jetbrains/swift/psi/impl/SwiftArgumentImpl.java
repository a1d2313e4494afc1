/*
 * PSI node for one call argument, made of an optional label (an ARGUMENT_NAME child), a colon and
 * an expression. The getters look up direct children by element type, and getIndex asks the
 * enclosing argument list for this node's position. The edit methods keep the label, colon and
 * expression shape intact. setExpression replaces the expression or inserts one after the colon,
 * and deleting the label also removes its colon.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.impl.declarations.SwiftNamedElementImpl;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftArgumentImpl extends SwiftNamedElementImpl implements SwiftArgument {
  public SwiftArgumentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public SwiftArgumentName getNameIdentifier() {
    // Null for an unlabeled argument such as the 1 in f(1).
    return (SwiftArgumentName)findChildByType(SwiftParserTypes.ARGUMENT_NAME);
  }

  @Override
  public @Nullable SwiftSymbol getSwiftSymbol() {
    // The lookup is left entirely to the resolve service, and the result is not cached here.
    return getResolveService().findSymbol(this);
  }

  @Override
  public @Nullable PsiElement getColon() {
    return findChildByType(SwiftParserTypes.COLON);
  }

  @Override
  public int getIndex() {
    // Assumes the parent is a SwiftArgumentList, so any other parent makes this cast fail. In f(a,
    // b, c) the argument c yields 2, and a node missing from the list yields -1 from indexOf.
    final SwiftArgumentList parent = (SwiftArgumentList)getParent();
    final List<SwiftArgument> arguments = parent.getArgumentList();
    return arguments.indexOf(this);
  }

  @Override
  public boolean isNamed() {
    return getName() != null;
  }

  @NotNull
  @Override
  public SwiftExpression setExpression(@NotNull SwiftExpression newExpression) {
    SwiftExpression expression = getExpression();
    if (expression != null) {
      // replace returns the element now in the tree, and that element is what callers get back.
      return (SwiftExpression)expression.replace(newExpression);
    }
    else {
      // With no expression but a label present and no colon yet, a colon is appended to the end of
      // this node first, so the new expression goes after it as "name: expr".
      SwiftArgumentName identifier = getNameIdentifier();
      if (identifier != null && getColon() == null) {
        getNode().addLeaf(SwiftParserTypes.COLON, ":", null);
      }
      final PsiElement colon = getColon();
      if (colon != null) {
        return (SwiftExpression)addAfter(newExpression, colon);
      }
      else {
        // Neither a label nor a colon exists, so the expression simply becomes the last child.
        return (SwiftExpression)add(newExpression);
      }
    }
  }

  @Nullable
  @Override
  public SwiftExpression getExpression() {
    return (SwiftExpression)findChildByType(SwiftTokenTypes.EXPRESSIONS);
  }

  @Override
  public void deleteChildInternal(@NotNull ASTNode child) {
    // Removing a label takes the colon and one whitespace after it with it, so "x: 1" becomes "1"
    // rather than ": 1". Without a colon, the default deletion runs.
    if (child.getElementType() == SwiftParserTypes.ARGUMENT_NAME) {
      final PsiElement colon = findChildByType(SwiftParserTypes.COLON);
      if (colon != null) {
        final PsiElement colonNextSibling = colon.getNextSibling();
        final PsiElement last = colonNextSibling instanceof PsiWhiteSpace ? colonNextSibling : colon;
        deleteChildRange(child.getPsi(), last);
        return;
      }
    }
    super.deleteChildInternal(child);
  }
}
