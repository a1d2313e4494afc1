/*
 * PSI implementation of a Swift var or let declaration. It gathers the identifier patterns of all
 * its pattern initializers and can switch between let and var by replacing the keyword leaf in the
 * AST.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.impl.SwiftStatementGenImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftVariableDeclarationImpl extends SwiftStatementGenImpl implements SwiftVariableDeclaration {

  public SwiftVariableDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<SwiftIdentifierPattern> getVariables() {
    // Variables from each initializer are appended in initializer order, so for let a = 1, b = 2
    // the result holds a, then b.
    List<SwiftIdentifierPattern> result = ContainerUtil.newArrayList();
    for (SwiftPatternInitializer initializer : getPatternInitializerList()) {
      result.addAll(initializer.getVariables());
    }
    return result;
  }

  @Override
  public boolean isConstant() {
    // The declaration is constant only when a let keyword token is a direct child node.
    return findChildByType(SwiftParserTypes.LET) != null;
  }

  @Override
  public void setLet(boolean let) {
    // Switching does nothing when the requested keyword is already present, because only the
    // opposite keyword is looked up and replaced.
    if (let) {
      PsiElement var = findChildByType(SwiftParserTypes.VAR);
      if (var != null) {
        LeafElement newLet = ASTFactory.leaf(SwiftParserTypes.LET, "let");

        // The new leaf is flagged as generated for code style handling before it replaces the old
        // keyword node in place.
        CodeEditUtil.setNodeGenerated(newLet, true);
        getNode().replaceChild(var.getNode(), newLet);
      }
    }
    else {
      PsiElement letElement = findChildByType(SwiftParserTypes.LET);

      if (letElement != null) {
        LeafElement newVar = ASTFactory.leaf(SwiftParserTypes.VAR, "var");
        CodeEditUtil.setNodeGenerated(newVar, true);
        getNode().replaceChild(letElement.getNode(), newVar);
      }
    }
  }
}
