// Stand-in for the Ruby plug-in: a constant's PSI.
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RConstantImpl extends RPsiElementImpl implements RConstant {
  public RConstantImpl(ASTNode node) {
    super(node);
  }
}
