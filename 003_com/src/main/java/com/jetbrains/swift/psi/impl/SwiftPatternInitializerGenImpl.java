/*
 * Wraps a node that pairs a required pattern with an optional initializer, an optional implicit
 * getter clause and an optional modifier block. A Swift visitor is routed to
 * visitPatternInitializer, and each getter looks up the first direct child of the requested type.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftPatternInitializerImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftPatternInitializerGenImpl
  extends SwiftPatternInitializerImpl
  implements SwiftPatternInitializer
{
  public SwiftPatternInitializerGenImpl(@NotNull ASTNode node)
  {
    super(node);
  }
  
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitPatternInitializer(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // Non-Swift visitors take the inherited path, so they never see the pattern-initializer
    // callback.
    if ((visitor instanceof SwiftVisitor)) {
      accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }
  
  @Override
  @Nullable
  public SwiftImplicitGetterClause getImplicitGetterClause()
  {
    // Returns null when no such child exists, and the other nullable getters below behave the same
    // way, so callers must check before use.
    return findChildByClass(SwiftImplicitGetterClause.class);
  }
  
  @Override
  @Nullable
  public SwiftInitializer getInitializer()
  {
    return findChildByClass(SwiftInitializer.class);
  }
  
  @Override
  @Nullable
  public SwiftModifierBlock getModifierBlock()
  {
    return findChildByClass(SwiftModifierBlock.class);
  }
  
  @Override
  @NotNull
  public SwiftPattern getPattern()
  {
    // The pattern is required: a missing pattern child is treated as an error instead of being
    // returned as null.
    return findNotNullChildByClass(SwiftPattern.class);
  }
}
