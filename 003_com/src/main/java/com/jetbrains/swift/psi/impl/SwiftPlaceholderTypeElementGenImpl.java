/*
 * Gives the placeholder type element node of the Swift tree its own visitor callback, on top of
 * everything it inherits from the generic type element implementation.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPlaceholderTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftPlaceholderTypeElementGenImpl
  extends SwiftTypeElementGenImpl
  implements SwiftPlaceholderTypeElement
{
  public SwiftPlaceholderTypeElementGenImpl(@NotNull ASTNode node)
  {
    super(node);
  }
  
  @Override
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitPlaceholderTypeElement(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // Swift visitors reach visitPlaceholderTypeElement; other visitors go to the type element's
    // accept.
    if ((visitor instanceof SwiftVisitor)) {
      accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }
}
