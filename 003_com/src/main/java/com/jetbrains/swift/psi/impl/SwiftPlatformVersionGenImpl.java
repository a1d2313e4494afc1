/*
 * Wraps a platform version node of the Swift tree. It only adds visitor routing and defines no
 * accessors for child nodes.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPlatformVersion;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftPlatformVersionGenImpl
  extends SwiftPsiElementImpl
  implements SwiftPlatformVersion
{
  public SwiftPlatformVersionGenImpl(@NotNull ASTNode node)
  {
    super(node);
  }
  
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitPlatformVersion(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // Swift visitors are sent to visitPlatformVersion; other visitors keep the inherited
    // behaviour.
    if ((visitor instanceof SwiftVisitor)) {
      accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }
}
