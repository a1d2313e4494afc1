/*
 * Implements a Swift subscript expression as its own reference to a SwiftSubscriptSymbol.
 * Resolution goes through SwiftSubscriptReference. The reference spans several text ranges taken
 * from the bracket argument list, not one name. Binding and renaming are refused. The type is
 * built from the single resolved subscript's declared image type, made optional on an optional
 * chain and then substituted.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.MultiRangeReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ReferenceRange;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingUtils;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSubscriptReference;
import com.jetbrains.swift.psi.SwiftBracketArgumentList;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.impl.SwiftExpressionReferenceElementBase;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftSubscriptExpressionImpl extends SwiftExpressionReferenceElementBase<SwiftSubscriptSymbol> implements SwiftSubscriptExpression, MultiRangeReference {
  public SwiftSubscriptExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull SwiftReference<SwiftSubscriptSymbol> createSwiftReference() {
    return new SwiftSubscriptReference(this);
  }

  @Override
  public @Nullable PsiElement getNameElement() {
    // A subscript has no identifier, so there is no name element; the reference ranges come from
    // getRanges instead.
    return null;
  }

  @Override
  public PsiElement bindToSymbol(@NotNull OCSymbol symbol) {
    // Each bind and rename entry point here throws IncorrectOperationException, so refactorings
    // cannot retarget or rename a subscript use.
    throw new IncorrectOperationException("Cannot bind subscript to anything");
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    return ReferenceRange.getRange(this);
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getText();
  }

  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("Subscript renaming is not allowed");
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Subscript renaming is not allowed");
  }

  @Override
  public @NotNull List<TextRange> getRanges() {
    SwiftBracketArgumentList list = getArgumentList();
    // The ranges are computed relative to the argument list, then shifted by the list's offset in
    // this element. Example: a list starting 3 characters in, with a range of 0..1, gives 3..4
    // here.
    return ContainerUtil.map(SwiftPsiUtil.getParenthesesTextRanges(list), textRange -> textRange.shiftRight(list.getStartOffsetInParent()));
  }

  public boolean isMutable() {
    // Cached by the symbols manager, the same way as for reference expressions; an undecided
    // inference (null) counts as mutable.
    return getSymbolsManager()
      .cacheIsMutable(this, () -> ObjectUtils.coalesce(SwiftMutatingUtils.inferIsMutable(this), true));
  }

  @Override
  public @NotNull SwiftTupleType getArgumentType(int toArgument, boolean shouldInferTypes) {
    return SwiftArgumentTypeHolder.getArgumentTypeForCallExpressionOrSubscript(this, toArgument, shouldInferTypes);
  }

  @Override
  public @Nullable SwiftClosureExpression getTailClosure() {
    // Only a trailing closure written as the last child counts; a closure placed inside the
    // brackets is not returned here.
    PsiElement last = getLastChild();
    if (last instanceof SwiftTrailingClosureArgument) {
      return ((SwiftTrailingClosureArgument)last).getExpression_2();
    }
    return null;
  }

  @Override
  public boolean isMetaTypeReference() {
    return false;
  }

  @Override
  protected @NotNull SwiftType inferType() {
    List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>> results = multiResolveReference();
    // No result or an ambiguous result (two or more overloads) both give UNKNOWN, because no
    // single declared type can be chosen.
    if (results.size() != 1) {
      return SwiftType.UNKNOWN;
    }
    SwiftSymbolResult<? extends SwiftSubscriptSymbol> symbolResult = results.get(0);


    final SwiftSubscriptSymbol symbol = symbolResult.getSymbol();
    SwiftType imageType = symbol.getSwiftDeclaredType().getImage();

    // a subscript on an optional chain yields an optional value
    // a?[foo: b]
    if (!(imageType instanceof SwiftOptionalType) && getInvokedExpression() instanceof SwiftOptionalChainingExpression) {
      // The wrap is skipped when the declared type is already optional, so the result is not made
      // optional twice.
      imageType = SwiftTypeFactory.getInstance().wrapInOptionalType(imageType, SwiftContext.of(this));
    }

    // Substitution comes last, so generic parameters are replaced in the final, possibly optional,
    // type.
    return symbolResult.getSubstitutor().substitute(imageType);
  }
}
