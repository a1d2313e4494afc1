/*
 * PSI node for a closure capture list. It routes a SwiftVisitor to visitCaptureList and lists its
 * captures, read from its direct children on each call.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftCapture;
import com.jetbrains.swift.psi.SwiftCaptureList;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftCaptureListGenImpl extends SwiftPsiElementImpl implements SwiftCaptureList {

  public SwiftCaptureListGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCaptureList(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Collects only direct SwiftCapture children, in source order; an empty capture list gives an
   * empty list, never null.
   */
  @Override
  @NotNull
  public List<SwiftCapture> getCaptureList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftCapture.class);
  }
}
