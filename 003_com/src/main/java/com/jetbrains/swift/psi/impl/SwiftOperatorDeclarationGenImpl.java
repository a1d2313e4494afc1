/*
 * PSI node for an operator declaration. It adds visitor dispatch and child accessors on top of the
 * declaration base class. Each accessor looks only at direct children. The list getters return
 * every match in tree order, or an empty list. The single getters return the first match or null.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftAssignmentClause;
import com.jetbrains.swift.psi.SwiftAssociativityClause;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftPrecedenceClause;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupName;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftOperatorDeclarationImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftOperatorDeclarationGenImpl extends SwiftOperatorDeclarationImpl implements SwiftOperatorDeclaration {
  public SwiftOperatorDeclarationGenImpl(ASTNode node) { super(node); }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitOperatorDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Swift visitors get visitOperatorDeclaration; other visitors go to the inherited declaration
    // behaviour.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftAssignmentClause> getAssignmentClauseList() {
    // Direct children only; clauses nested deeper, for example inside a precedence group body, are
    // not collected.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftAssignmentClause.class);
  }

  @Override
  @NotNull
  public List<SwiftAssociativityClause> getAssociativityClauseList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftAssociativityClause.class);
  }

  @Override
  @Nullable
  public SwiftOperatorSign getOperatorSign() {
    // Nullable: a declaration without a parsed sign yields null here, so callers must check.
    return findChildByClass(SwiftOperatorSign.class);
  }

  @Override
  @NotNull
  public List<SwiftPrecedenceClause> getPrecedenceClauseList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftPrecedenceClause.class);
  }

  @Override
  @Nullable
  public SwiftPrecedenceGroupName getPrecedenceGroupName() {
    // Returns the first direct precedence-group-name child, so a second one, if parsed, is
    // ignored.
    return findChildByClass(SwiftPrecedenceGroupName.class);
  }

  @Override
  @NotNull
  public List<SwiftTypeElement> getDesignatedProtocols() {
    // Every direct SwiftTypeElement child counts as a designated protocol. Any other type element
    // placed directly under the declaration would be listed too.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTypeElement.class);
  }

}
