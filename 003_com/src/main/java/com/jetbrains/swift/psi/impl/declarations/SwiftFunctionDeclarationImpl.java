/*
 * Classifies a Swift function declaration by kind and links it to its Swift and Objective-C
 * symbols. getDeclarationKind checks in a fixed order: an operator-sign name first, then an
 * enclosing class, then a file-level context, and falls back to local function. Operator functions
 * are further split by their prefix or postfix specifiers. The Swift symbol comes from the resolve
 * service, and the Objective-C method symbol is looked up only for class members.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftFunctionDeclarationImpl extends SwiftDeclarationImpl implements
  SwiftFunctionDeclaration, SwiftSymbolDeclarator<SwiftFunctionSymbol>, OCSymbolDeclarator<OCMethodSymbol> {
  public SwiftFunctionDeclarationImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public SwiftDeclarationKind getDeclarationKind() {
    final PsiElement identifier = getNameIdentifier();

    // The operator test runs first, so an operator declared inside a class counts as an operator
    // function, not a method.
    if (identifier != null && identifier.getNode().getElementType() == SwiftParserTypes.OPERATOR_SIGN) return getOperatorFunctionKind();
    if (getContainingClass() != null) return SwiftDeclarationKind.method;
    if (getContext() instanceof SwiftFile) return SwiftDeclarationKind.globalFunction;
    return SwiftDeclarationKind.localFunction;
  }

  @NotNull
  private SwiftDeclarationKind getOperatorFunctionKind() {
    final List<SwiftDeclarationSpecifier> declarationSpecifiers = getAttributes().getDeclarationSpecifierList();
    // The first specifier that matches prefix or postfix wins. With neither, as in a plain func +
    // (a, b), the kind is infix.
    for (SwiftDeclarationSpecifier specifier: declarationSpecifiers) {
      if (specifier.textMatches("prefix")) return SwiftDeclarationKind.prefixOperatorFunction;
      if (specifier.textMatches("postfix")) return SwiftDeclarationKind.postfixOperatorFunction;
    }
    return SwiftDeclarationKind.infixOperatorFunction;
  }

  @Nullable
  public SwiftFunctionSymbol getSwiftSymbol() {
    return (SwiftFunctionSymbol)getResolveService().findSymbol(this);
  }

  @Nullable
  public OCMethodSymbol getSymbol() {
    // A function outside any class gets no Objective-C method symbol, so the lookup is skipped for
    // it.
    if (getContainingClass() == null) return null;
    return SwiftPsiUtil.findOCSymbol(this, OCMethodSymbol.class);
  }

  @Nullable
  @Override
  public PsiElement getFlowElement() {
    // Control-flow analysis starts from the body block, which may be null.
    return getCodeBlock();
  }
}
