/*
 * Answers whether a Swift do-catch statement has a default catch clause. It scans the catch clause
 * list with ContainerUtil.exists and applies each clause's own isDefaultCatch test, so an empty
 * list gives false.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.impl.SwiftStatementGenImpl;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftDoCatchStatementImpl extends SwiftStatementGenImpl implements SwiftDoCatchStatement {
  public SwiftDoCatchStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public boolean hasDefaultCatchClause() {
    return ContainerUtil.exists(getCatchClauseList(), SwiftCatchClause::isDefaultCatch);
  }
}
