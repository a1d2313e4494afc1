/*
 * Models a Swift call expression. Its type comes from the invoked expression: either the type
 * named by an array/dictionary or optional-chaining callee, or the image of a function type.
 * Overloads are resolved through a SwiftCallExpressionReference obtained from the symbols manager.
 * Argument tuples are built by SwiftBuildingService.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.concurrency.AtomicFieldUpdater;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallExpressionReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.light.SwiftLightElement;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftCallExpressionImpl extends SwiftReferenceElementBase<SwiftSymbol> implements SwiftCallExpression {

  @NotNull
  @Override
  public SwiftType getType() {
    SwiftType type = getSymbolsManager().getType(this, me -> {
      SwiftExpression expression = me.getInvokedExpression();
      // Type-literal callees are checked first, so `[Int]()` takes the type named by `[Int]` and
      // does not go through function-type resolution.
      SwiftType arrayOrDictionaryInitializerType = getArrayOrDictionaryInitializerType(expression);
      if (arrayOrDictionaryInitializerType != null) {
        return arrayOrDictionaryInitializerType;
      }
      SwiftType resolve = expression.getType().resolveType();
      // SOFT passes through unchanged, and any resolved type that is neither SOFT nor a function
      // type makes the call UNKNOWN.
      if (resolve == SwiftType.SOFT) return SwiftType.SOFT;
      else if (resolve instanceof SwiftFunctionType) {
        return ((SwiftFunctionType)resolve).getImage();
      }
      return SwiftType.UNKNOWN;
    });
    return type;
  }

  @NotNull
  @Override
  public SwiftTupleType getArgumentType(int matching, boolean matchDefaultValued) {
    // Only matching -1 with default-valued matching goes through the symbols manager, keyed on the
    // holder element instead of this call, whose key getType already uses; every other combination
    // is rebuilt on each call.
    if (matching == -1 && matchDefaultValued) {
      SwiftTupleType argumentType = (SwiftTupleType)getSymbolsManager().getType(getHolder(), me -> SwiftBuildingService.buildCallArguments(this, -1, true));
      return argumentType;
    }
    return SwiftBuildingService.buildCallArguments(this, matching, matchDefaultValued);
  }

  /**
   * Light element that serves only as the key for that argument tuple, created on first use by
   * getHolder.
   */
  private volatile SwiftLightElement myArgHolder;
  private static AtomicFieldUpdater<SwiftCallExpressionImpl, SwiftLightElement> ourAtomicHolderUpdater = AtomicFieldUpdater.forFieldOfType(SwiftCallExpressionImpl.class, SwiftLightElement.class);

  private SwiftLightElement getHolder() {
    // When threads race, compare-and-set stores only the first holder, and every caller then
    // returns that stored instance; a losing thread's new element is dropped.
    if (myArgHolder == null) ourAtomicHolderUpdater.compareAndSet(this, null, new SwiftLightElement(getManager()) {
      @Override
      public String toString() {
        return "argument list type owner";
      }
    });
    return myArgHolder;
  }
  @NotNull
  @Override
  public List<? extends SwiftSymbolResult<? extends SwiftSymbol>> multiResolve(int totalArguments, boolean matchDefaultValued) {
    SwiftCallExpressionReference ref = (SwiftCallExpressionReference) getSymbolsManager().getReference(this);
    List<SwiftSymbolResult<? extends SwiftSymbol>> result = ContainerUtil.newArrayList();
    // The processor returns true to keep receiving batches, so candidates from every batch end up
    // in one list.
    ref.doMultiResolve(totalArguments, matchDefaultValued, l -> {
      result.addAll(l);
      return true;
    });
    return result;
  }

  @Nullable
  @Override
  public SwiftClosureExpression getTailClosure() {
    // A trailing closure is a direct child node of closure-expression type, or null when there is
    // none.
    return (SwiftClosureExpression)findChildByType(SwiftParserTypes.CLOSURE_EXPRESSION);
  }

  @Nullable
  public static SwiftType getArrayOrDictionaryInitializerType(@NotNull SwiftExpression expression) {
    // These callee kinds name a type, as in `[Int]()`, so their type is extracted as a type
    // reference; any other expression returns null.
    if (expression instanceof SwiftArrayDictionaryExpression || expression instanceof SwiftOptionalChainingExpression) {
      return SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expression);
    }
    return null;
  }

  public SwiftCallExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftReference<? extends SwiftSymbol> createSwiftReference() {
    return new SwiftCallExpressionReference(this);
  }

  /**
   * The call has no name token, so the name element is null, the range is empty and the canonical
   * text is empty.
   */
  @Nullable
  @Override
  public PsiElement getNameElement() {
    return null;
  }

  @Override
  public TextRange getRangeInElement() {
    return TextRange.EMPTY_RANGE;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return "";
  }

  /**
   * No platform PsiReference is exposed; resolution goes through multiResolve and the symbols
   * manager instead.
   */
  @Override
  public PsiReference getReference() {
    return null;
  }

  @NotNull
  @Override
  public SwiftExpression replaceWithExpression(SwiftExpression _newExpr) {
    return SwiftPsiImplUtil.replaceWithExpression(this, _newExpr);
  }

  @NotNull
  @Override
  public SwiftType getTypeByShape() {
    return SwiftType.SOFT;
  }

  @Override
  public boolean isMutable() {
    return false;
  }

  @Override
  public boolean isMetaTypeReference() {
    return false;
  }
}
