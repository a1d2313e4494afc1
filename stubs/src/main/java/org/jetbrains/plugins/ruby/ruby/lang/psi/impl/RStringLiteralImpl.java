// Stand-in for the Ruby plug-in: a string literal's PSI.
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public class RStringLiteralImpl extends RPsiElementImpl implements RStringLiteral {
  public RStringLiteralImpl(ASTNode node) {
    super(node);
  }
}
