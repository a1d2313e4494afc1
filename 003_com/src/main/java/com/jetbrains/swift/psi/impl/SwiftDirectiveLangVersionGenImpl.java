/*
 * Language-version directive node built on SwiftDirectiveLangVersionImpl. It adds visitor dispatch
 * and access to its optional version child. A SwiftVisitor reaches visitDirectiveLangVersion, and
 * other visitors are passed to the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDirectiveLangVersion;
import com.jetbrains.swift.psi.SwiftLangVersion;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftDirectiveLangVersionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDirectiveLangVersionGenImpl extends SwiftDirectiveLangVersionImpl implements SwiftDirectiveLangVersion {

  public SwiftDirectiveLangVersionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitDirectiveLangVersion(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftLangVersion getLangVersion() {
    // Returns the first direct SwiftLangVersion child, or null when the directive has none, so
    // callers must handle a directive written without a version.
    return findChildByClass(SwiftLangVersion.class);
  }
}
