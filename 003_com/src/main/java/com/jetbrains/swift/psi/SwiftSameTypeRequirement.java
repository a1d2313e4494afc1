package com.jetbrains.swift.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface SwiftSameTypeRequirement extends SwiftRequirement {
  /** The type after `==` (`T == Int` gives `Int`); null while it is not written. */
  @Nullable
  default SwiftTypeElement getExpectedTypeElement() {
    List<SwiftTypeElement> types = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTypeElement.class);
    return types.size() > 1 ? types.get(1) : null;
  }
}
