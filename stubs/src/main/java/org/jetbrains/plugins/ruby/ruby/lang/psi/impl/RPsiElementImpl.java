// Stand-in for the Ruby plug-in: a node of Ruby PSI (the base of the stand-in PSI classes).
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RPsiElementImpl extends ASTWrapperPsiElement implements RPsiElement {
  public RPsiElementImpl(ASTNode node) {
    super(node);
  }
}
