/*
 * PSI node for a Swift var or let statement holding one or more comma-separated pattern
 * initializers. It gathers the declared variables across the initializers and reads or switches
 * the let/var keyword. It appends initializers with a generated comma and drops the separating
 * comma when an initializer is deleted, so the list stays comma-separated.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.impl.SwiftStatementGenImpl;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftVariableDeclarationImpl extends SwiftStatementGenImpl implements SwiftVariableDeclaration {
  public SwiftVariableDeclarationImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public List<SwiftIdentifierPattern> getVariables() {
    // Variables are collected in initializer order; for var x = 1, y = 2 the result is x then y.
    List<SwiftIdentifierPattern> result = new ArrayList<>();
    for (SwiftPatternInitializer init : getPatternInitializerList()) {
      result.addAll(init.getVariables());
    }
    return result;
  }

  @Override
  public boolean isConstant() {
    return findChildByType(SwiftParserTypes.LET) != null;
  }

  @NotNull
  @Override
  public SwiftPatternInitializer addPatternInitializer(@NotNull SwiftPatternInitializer patternInitializer) {
    // A comma is added only when an initializer already exists, so the first initializer gets no
    // leading comma.
    PsiElement psiElement = findChildByType(SwiftParserTypes.PATTERN_INITIALIZER);
    if (psiElement != null) {
      LeafElement comma = ASTFactory.leaf(SwiftParserTypes.COMMA, ",");
      // The comma leaf is flagged as generated so that code formatting treats it as newly created
      // text.
      CodeEditUtil.setNodeGenerated(comma, true);
      getNode().addChild(comma);
    }
    return (SwiftPatternInitializer)add(patternInitializer);
  }

  @Override
  public void setLet(boolean b) {
    // Only the keyword leaf is swapped and the rest of the statement is left as is; if the
    // requested keyword is already present, nothing changes.
    if (b) {
      PsiElement oldVar = findChildByType(SwiftParserTypes.VAR);
      if (oldVar != null) {
        LeafElement leaf = ASTFactory.leaf(SwiftParserTypes.LET, "let");
        CodeEditUtil.setNodeGenerated(leaf, true);
        getNode().replaceChild(oldVar.getNode(), leaf);
      }
    }
    else {
      PsiElement oldLet = findChildByType(SwiftParserTypes.LET);
      if (oldLet != null) {
        LeafElement leaf = ASTFactory.leaf(SwiftParserTypes.VAR, "var");
        CodeEditUtil.setNodeGenerated(leaf, true);
        getNode().replaceChild(oldLet.getNode(), leaf);
      }
    }
  }

  @Override
  public void deleteChildInternal(@NotNull ASTNode child) {
    IElementType type = child.getElementType();
    if (type == SwiftParserTypes.PATTERN_INITIALIZER) {
      // The comma is removed before the base deletion runs, while the initializer is still in the
      // tree to locate it.
      deleteSeparatingComma(child);
    }

    super.deleteChildInternal(child);
  }

  @Override
  public boolean isWrapped() {
    SwiftAttributes attributes = getAttributes();
    // True when at least one attribute is not built-in; with no attributes the result is false.
    return attributes.getAttributeList().stream().anyMatch(it -> !it.isBuiltIn());
  }

  @Override
  public boolean isAsyncLet() {
    // Needs both a let keyword and the async specifier, so an async var gives false.
    return isConstant() && getAttributes().getDeclarationSpecifiers().contains(SwiftDeclarationSpecifiers.ASYNC);
  }
}
