package com.jetbrains.swift.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface SwiftConformanceRequirement extends SwiftRequirement {
  /** The type after the colon (`T: Proto` gives `Proto`); null while it is not written. */
  @Nullable
  default SwiftTypeElement getSuperTypeElement() {
    List<SwiftTypeElement> types = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTypeElement.class);
    return types.size() > 1 ? types.get(1) : null;
  }
}
