/*
 * Makes an operator token in Swift code act as its own reference, and picks that reference from
 * the element that contains the token. Tokens in operator function declarations, binary, prefix
 * and postfix expressions and operator reference expressions get resolving references. Tokens in
 * operator declarations, attribute arguments, question, is, as and colon operators and import
 * paths get the empty reference, and any other parent raises an exception. For a declaration, the
 * operator kind comes from the resolved function symbol. inferImageType resolves through the
 * created reference and reads the result type off the one matching function type.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorDeclarationReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorFunctionReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorReferenceReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftAsOperator;
import com.jetbrains.swift.psi.SwiftAttributeArgument;
import com.jetbrains.swift.psi.SwiftAttributeArgumentLabel;
import com.jetbrains.swift.psi.SwiftAttributeArgumentValue;
import com.jetbrains.swift.psi.SwiftBinaryOperator;
import com.jetbrains.swift.psi.SwiftColonOperator;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.SwiftIsOperator;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftPostfixExpression;
import com.jetbrains.swift.psi.SwiftPrefixExpression;
import com.jetbrains.swift.psi.SwiftQuestionOperator;
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftOperatorSignImpl extends SwiftReferenceElementBase<SwiftSymbol> implements SwiftOperatorSign {
  public SwiftOperatorSignImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PsiElement bindToSymbol(@NotNull OCSymbol symbol) {
    return null;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // The reference covers the whole token, so for a token like <<= the range is 0 to 3, and the
    // canonical text is the token text itself.
    return TextRange.from(0, getTextLength());
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return getText();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Renaming and binding to an element leave the token unchanged and return it as is.
    return this;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return this;
  }

  @NotNull
  @Override
  public SwiftReference<? extends SwiftSymbol> createSwiftReference() {
    final PsiElement parent = getParent();
    // In a function declaration the token names the operator being defined, so the reference
    // targets operator declarations of the kind the function symbol has. When no kind can be
    // derived, for example for an infix function without exactly two parameters, the token gets no
    // reference.
    if (parent instanceof SwiftFunctionDeclaration) {
      SwiftDeclarationKind operatorType = getOperatorKind();
      if (operatorType == null) return SwiftReference.EMPTY;
      return new SwiftOperatorDeclarationReference(getText(), operatorType, this);
    }

    if (parent instanceof SwiftOperatorDeclaration ||
        parent instanceof SwiftAttributeArgument ||
        parent instanceof SwiftAttributeArgumentLabel ||
        parent instanceof SwiftAttributeArgumentValue) {
      return SwiftReference.EMPTY;
    }

    if (parent instanceof SwiftQuestionOperator ||
        parent instanceof SwiftIsOperator ||
        parent instanceof SwiftAsOperator ||
        parent instanceof SwiftColonOperator) {
      return SwiftReference.EMPTY;
    }

    if (parent instanceof SwiftBinaryOperator) {
      return new SwiftOperatorFunctionReference(this, SwiftDeclarationKind.infixOperator);
    }

    if (parent instanceof SwiftPrefixExpression) {
      return new SwiftOperatorFunctionReference(this, SwiftDeclarationKind.prefixOperator);
    }

    if (parent instanceof SwiftPostfixExpression) {
      return new SwiftOperatorFunctionReference(this, SwiftDeclarationKind.postfixOperator);
    }

    if (parent instanceof SwiftOperatorReferenceExpression) {
      return new SwiftOperatorReferenceReference((SwiftOperatorReferenceExpression)parent);
    }

    if (parent instanceof SwiftImportPath) {
      return SwiftReference.EMPTY;
    }

    // Reaching here means the parent is none of the handled kinds, so callers get
    // IncorrectOperationException rather than a reference.
    throw new IncorrectOperationException("Unknown parent: " + parent);
  }

  @Nullable
  @Override
  public PsiElement getNameElement() {
    return this;
  }
  
  @Nullable
  private SwiftDeclarationKind getOperatorKind() {
    PsiElement parent = getParent();
    // Called only from the declaration branch of createSwiftReference, which has already checked
    // this parent type.
    assert parent instanceof SwiftFunctionDeclaration;
    SwiftSymbol symbol = getResolveService().findSymbol((SwiftFunctionDeclaration)parent);
    // A missing symbol, or one that is not a function symbol, gives null, which the caller turns
    // into the empty reference.
    if (!(symbol instanceof SwiftFunctionSymbol)) return null;
    return getOperatorFunctionKind((SwiftFunctionSymbol)symbol);
  }

  @Nullable
  private static SwiftDeclarationKind getOperatorFunctionKind(@NotNull SwiftFunctionSymbol symbol) {
    if (symbol.getDeclarationKind() == SwiftDeclarationKind.prefixOperatorFunction) {
      return SwiftDeclarationKind.prefixOperator;
    }
    else if (symbol.getDeclarationKind() == SwiftDeclarationKind.postfixOperatorFunction) {
      return SwiftDeclarationKind.postfixOperator;
    }
    else if (symbol.getDeclarationKind() == SwiftDeclarationKind.infixOperatorFunction && isTwoParameterFunction(symbol)) {
      return SwiftDeclarationKind.infixOperator;
    }
    
    return null;
  }

  private static boolean isTwoParameterFunction(@NotNull SwiftFunctionSymbol symbol) {
    // Counts the items in the domain of the declared function type, which is its parameter list.
    return symbol.getSwiftDeclaredType().getDomain().itemCount() == 2;
  }

  @NotNull
  @Override
  public SwiftType inferImageType() {
    List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = multiResolveReference();
    // Only an unambiguous resolution is used; zero or several candidates give UNKNOWN.
    if (results.size() == 1) {
      SwiftSymbolResult<? extends SwiftSymbol> result = results.get(0);
      SwiftSymbol symbol = result.getSymbol();
      SwiftType type = symbol.getSwiftType();
      if (type != null) {
        // Generic parameters are replaced through the result's substitutor before the image, the
        // function's result type, is taken. A symbol with no type, or with a type that is not a
        // function type, also ends in UNKNOWN.
        type = result.getSubstitutor().substitute(type);
        if (type instanceof SwiftFunctionType) {
          return ((SwiftFunctionType)type).getImage();
        }
      }
    }
    return SwiftType.UNKNOWN;
  }
}
