/*
 * Element that holds statements as direct children and edits them in place. The single-statement
 * add and delete methods reduce to their range forms, with the same element as both first and
 * last, and the range forms hand the work to SwiftStatementModificationUtil with this owner as the
 * container.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.impl.SwiftStatementModificationUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftStatementOwner extends SwiftPsiElement {
  @NotNull
  default List<SwiftStatement> getStatements() {
    // Only direct children implementing SwiftStatement are listed, in tree order, so statements
    // nested deeper are left out.
    final List<SwiftStatement> statements =
      PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftStatement.class);
    return statements;
  }

  @NotNull
  default PsiElement addStatementAfter(@NotNull final PsiElement statement,
                                       @Nullable final PsiElement anchor) {
    return addStatementRangeAfter(statement, statement, anchor);
  }

  default PsiElement addStatementRangeAfter(@NotNull final PsiElement first,
                                            @NotNull final PsiElement last,
                                            @Nullable final PsiElement anchor) {
    return SwiftStatementModificationUtil.addStatementRangeAfter(this, first, last, anchor);
  }

  default void deleteStatement(@NotNull final PsiElement statement) {
    deleteStatementRange(statement, statement);
  }

  default void deleteStatementRange(@NotNull final PsiElement first,
                                    @NotNull final PsiElement last) {
    SwiftStatementModificationUtil.deleteStatementRange(this, first, last);
  }
}
