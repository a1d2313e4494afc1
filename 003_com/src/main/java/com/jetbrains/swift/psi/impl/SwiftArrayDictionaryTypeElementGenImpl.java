/*
 * PSI node for a Swift array or dictionary type element. It adds visitor dispatch to
 * visitArrayDictionaryTypeElement and exposes the type's attributes through a shared helper
 * instead of a direct child lookup.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftArrayDictionaryTypeElementGenImpl extends SwiftArrayDictionaryTypeElementImpl implements SwiftArrayDictionaryTypeElement {

  public SwiftArrayDictionaryTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitArrayDictionaryTypeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public SwiftAttributes getAttributes() {
    // Attribute lookup is delegated to SwiftPsiImplUtil, which this class shares with other nodes,
    // and the result may be null.
    return SwiftPsiImplUtil.getAttributes(this);
  }
}
