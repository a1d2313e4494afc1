/*
 * Abstract base for Swift pattern nodes that routes visitors to visitPattern and exposes the
 * identifier patterns the pattern binds. Subclasses inherit both unless they override them.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftPatternGenImpl
  extends SwiftPsiElementImpl
  implements SwiftPattern
{
  public SwiftPatternGenImpl(@NotNull ASTNode node)
  {
    super(node);
  }
  
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitPattern(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // Only Swift visitors get the pattern-specific callback; others fall back to the inherited
    // accept.
    if ((visitor instanceof SwiftVisitor)) {
      accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }
  
  @Override
  @NotNull
  public List<SwiftIdentifierPattern> getVariables()
  {
    // Collecting the variables is delegated to the shared SwiftPsiImplUtil helper, and its list is
    // returned as is.
    List variables = SwiftPsiImplUtil.getVariables(this);
    return variables;
  }
}
