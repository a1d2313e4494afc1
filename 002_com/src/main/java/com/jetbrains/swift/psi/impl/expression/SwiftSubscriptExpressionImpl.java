/*
 * Models a subscript access such as a[i] as both an expression and a multi-range reference whose
 * ranges are its brackets, since it has no name. Resolution is done by the SwiftSubscriptReference
 * made in createSwiftReference. getType and multiResolve both reach that reference through the
 * symbols manager. The type is the substituted image of the single resolved subscript's function
 * type. Renaming and binding always throw. Argument tuples come from SwiftBuildingService and
 * supply the call arguments the reference checks candidates against.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.MultiRangeReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ReferenceRange;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftTypeComputer;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftBracketArgumentList;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftSubscriptExpressionImpl extends SwiftReferenceElementBase<SwiftSubscriptSymbol>
  implements SwiftSubscriptExpression, MultiRangeReference {

  public SwiftSubscriptExpressionImpl(ASTNode node) {
    super(node);
  }

  /**
   * A type comes out only when resolution yields exactly one result that has a symbol; no
   * candidates, or several ambiguous ones, give UNKNOWN. The image of the subscript's function
   * type goes through that result's substitutor, so generic parameters bound during resolution are
   * replaced.
   */
  private static final SwiftTypeComputer<SwiftSubscriptExpressionImpl> TYPE_COMPUTER = dom -> {
    SwiftSymbolResult<SwiftSubscriptSymbol>[] results = dom.multiResolve(false);
    if (results.length == 1) {
      SwiftSubscriptSymbol subscript = results[0].getSymbol();
      if (subscript != null) {
        SwiftFunctionType rawType = subscript.getSwiftType();
        return results[0].getSubstitutor().substitute(rawType.getImage());
      }
    }
    return SwiftType.UNKNOWN;
  };

  @NotNull
  @Override
  public SwiftType getType() {
    // Runs TYPE_COMPUTER through the symbols manager with this element as its input.
    return getSymbolsManager().getType(this, TYPE_COMPUTER);
  }

  @Override
  public boolean isMetaTypeReference() {
    return false;
  }

  @NotNull
  @Override
  public SwiftReference<SwiftSubscriptSymbol> createSwiftReference() {
    return new SwiftSubscriptReference(this);
  }

  @Nullable
  @Override
  public PsiElement getNameElement() {
    // No name element exists; the reference's text position comes from the bracket ranges of
    // getRanges instead.
    return null;
  }

  @Override
  public PsiElement bindToSymbol(@NotNull OCSymbol ocSymbol) {
    // A subscript cannot be pointed at another symbol, so binding is refused with an exception.
    throw new IncorrectOperationException("Cannot bind subscript to anything");
  }

  @Override
  public TextRange getRangeInElement() {
    // ReferenceRange derives the single range from the bracket ranges returned by getRanges.
    return ReferenceRange.getRange(this);
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    // Fixed text, because a subscript has no identifier to report.
    return "Subscript";
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("Subscript renaming is not allowed");
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Subscript renaming is not allowed");
  }

  @NotNull
  @Override
  public List<TextRange> getRanges() {
    // Only children that really are bracket tokens are used: for incomplete code like a[i with no
    // closing bracket only the left range is returned, and with neither bracket the list is empty.
    SwiftBracketArgumentList args = getArgumentList();
    PsiElement first = args.getFirstChild();
    PsiElement last = args.getLastChild();
    PsiElement leftBrakcet = first != null && first.getNode().getElementType() == SwiftParserTypes.L_BRAKET ? first : null;
    PsiElement rightBracket = last != null && last.getNode().getElementType() == SwiftParserTypes.R_BRAKET ? last : null;
    List<TextRange> ranges = ContainerUtil.newArrayList();
    // Ranges must be relative to this element: if it starts at offset 100 and the left bracket
    // spans 105 to 106, the stored range is 5 to 6.
    int offset = getTextRange().getStartOffset();
    if (leftBrakcet != null) {
      ranges.add(leftBrakcet.getTextRange().shiftRight(-offset));
    }
    if (rightBracket != null) {
      ranges.add(rightBracket.getTextRange().shiftRight(-offset));
    }
    return ranges;
  }

  @Override
  @Nullable
  public SwiftClosureExpression getTailClosure() {
    return null;
  }

  @NotNull
  @Override
  public List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>> multiResolve(int checkUpToArgument, boolean withTypes) {
    // The cast assumes the manager's reference for this element is the SwiftSubscriptReference
    // made by createSwiftReference.
    SwiftSubscriptReference ref = (SwiftSubscriptReference)getSymbolsManager().getReference(this);
    List<SwiftSymbolResult<? extends SwiftSubscriptSymbol>> result = ContainerUtil.newArrayList();
    // The processor appends every candidate list it is given and returns true so that processing
    // goes on.
    ref.doMultiResolve(checkUpToArgument, withTypes, list -> {
      result.addAll(list);
      return true;
    });
    return result;
  }

  @NotNull
  @Override
  public SwiftTupleType getArgumentType(int upToArgument, boolean markInputs) {
    // Only the case of all arguments with inputs marked (-1, true) is computed through the symbols
    // manager, keyed on the argument list; other combinations are built anew by buildCallArguments
    // on each call.
    if (upToArgument == -1 && markInputs) {
      return (SwiftTupleType)getSymbolsManager().getType(getArgumentList(), argList -> SwiftBuildingService.buildArgumentListType(argList, -1, true));
    }
    return SwiftBuildingService.buildCallArguments(this, upToArgument, markInputs);
  }

  @NotNull
  @Override
  public SwiftExpression replaceWithExpression(SwiftExpression expression) {
    return SwiftPsiImplUtil.replaceWithExpression(this, expression);
  }

  @NotNull
  @Override
  public SwiftType getTypeByShape() {
    // The shape alone does not fix the type, so the soft type is returned instead of a guess.
    return SwiftType.SOFT;
  }

  @Override
  public boolean isMutable() {
    return true;
  }
}
