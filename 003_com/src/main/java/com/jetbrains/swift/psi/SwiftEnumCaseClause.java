package com.jetbrains.swift.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface SwiftEnumCaseClause extends SwiftMemberDeclaration {
  /** The cases the clause declares (`case a, b(Int)` gives a and b). */
  @NotNull
  default List<SwiftEnumCase> getEnumCaseList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftEnumCase.class);
  }
}
