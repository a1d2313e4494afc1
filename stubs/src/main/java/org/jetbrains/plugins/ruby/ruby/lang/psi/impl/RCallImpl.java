// Stand-in for the Ruby plug-in: a method call's PSI: the command is the method's name (the call's own name token), the
// arguments are the elements of its argument list.
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

import java.util.ArrayList;
import java.util.List;

public class RCallImpl extends RPsiElementImpl implements RCall {
  public RCallImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getCommand() {
    String command = null;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == RubyTokenTypes.IDENTIFIER || child.getElementType() == RubyTokenTypes.CONSTANT
          || child.getElementType() == RubyTokenTypes.KEYWORD) {
        command = child.getText();
      }
    }
    return command;
  }

  @Override
  public List<RPsiElement> getArguments() {
    List<RPsiElement> result = new ArrayList<>();
    ASTNode list = getNode().findChildByType(RubyElementTypes.ARGUMENT_LIST);
    if (list == null) return result;
    for (PsiElement child = list.getPsi().getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof RPsiElement) result.add((RPsiElement)child);
    }
    return result;
  }
}
