/*
 * Wraps a platform name node of the Swift tree. Its only behaviour is routing visitors, and it
 * defines no accessors for child nodes.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPlatformName;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftPlatformNameGenImpl
  extends SwiftPsiElementImpl
  implements SwiftPlatformName
{
  public SwiftPlatformNameGenImpl(@NotNull ASTNode node)
  {
    super(node);
  }
  
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitPlatformName(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // Swift visitors get visitPlatformName; any other visitor is handed to the inherited accept.
    if ((visitor instanceof SwiftVisitor)) {
      accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }
}
