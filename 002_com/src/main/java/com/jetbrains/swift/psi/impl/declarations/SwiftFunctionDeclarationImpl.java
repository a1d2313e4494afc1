/*
 * Implements a function declaration that serves both as a Swift symbol declarator and as an
 * Objective-C method declarator. The declaration kind is decided in a fixed order: operator name,
 * member of a type, top level of a file, otherwise local. The Swift symbol comes from the resolve
 * service. The Objective-C symbol is looked up in the containing file by its Objective-C name, and
 * only for functions inside a type.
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
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftFunctionDeclarationImpl extends SwiftDeclarationImpl
  implements SwiftFunctionDeclaration, SwiftSymbolDeclarator<SwiftFunctionSymbol>, OCSymbolDeclarator<OCMethodSymbol> {
  public SwiftFunctionDeclarationImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull SwiftDeclarationKind getDeclarationKind() {
    // The operator check comes first, so `static func +` inside a struct is reported as an
    // operator function, not a method.
    final PsiElement identifier = getNameIdentifier();
    if (identifier != null && identifier.getNode().getElementType() == SwiftParserTypes.OPERATOR_SIGN) {
      return getOperatorFunctionKind();
    }
    else if (getContainingClass() != null) {
      return SwiftDeclarationKind.method;
    }
    else if (getContext() instanceof SwiftFile) {
      return SwiftDeclarationKind.globalFunction;
    }
    else {
      return SwiftDeclarationKind.localFunction;
    }
  }

  /**
   * The first specifier reading prefix or postfix wins; with neither present the operator is
   * infix.
   */
  private @NotNull SwiftDeclarationKind getOperatorFunctionKind() {
    final List<SwiftDeclarationSpecifier> declarationSpecifiers = getAttributes().getDeclarationSpecifierList();
    for (SwiftDeclarationSpecifier declarationSpecifier : declarationSpecifiers) {
      if (declarationSpecifier.textMatches("prefix")) {
        return SwiftDeclarationKind.prefixOperatorFunction;
      }
      else if (declarationSpecifier.textMatches("postfix")) {
        return SwiftDeclarationKind.postfixOperatorFunction;
      }
    }
    return SwiftDeclarationKind.infixOperatorFunction;
  }

  @Override
  public @Nullable SwiftFunctionSymbol getSwiftSymbol() {
    return (SwiftFunctionSymbol)getResolveService().findSymbol(this);
  }

  @Override
  public @Nullable OCMethodSymbol getSymbol() {
    // Functions outside a type never get an Objective-C method symbol; the cast assumes the
    // containing file is a SwiftFile.
    if (getContainingClass() == null) return null;

    return ((SwiftFile)getContainingFile()).findSymbol(this, getObjcName(), OCMethodSymbol.class);
  }

  @Override
  public @Nullable PsiElement getFlowElement() {
    // Control-flow analysis runs over the function body.
    return getCodeBlock();
  }
}
