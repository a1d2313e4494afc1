/*
 * Infers the type of a Swift reference expression such as `a.b`, `x` or `T.Type`, and edits its
 * qualifier in the PSI tree. getType hands doInferType to the symbols manager. doInferType first
 * handles empty or placeholder names, then `.Type`/`.Protocol` members of metatype qualifiers,
 * then resolves the reference and turns the first result into a type. It then removes async/throws
 * when resolution is ambiguous or invalid, and wraps the type in Optional when it is reached
 * through optional chaining, an optional member or an optional-typed qualifier. isReferenceTo
 * widens symbol equality to wrapped-property companions, inheriting initializers, parameters, ObjC
 * async companions and inheriting members, while setQualifier adds, replaces or removes the
 * qualifier together with its dot.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForcedValueExpression;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftPostfixIfConditionUtils;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.SwiftQualifiedReferenceElementBase;
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureExpressionImpl;
import com.jetbrains.swift.psi.impl.types.SwiftMetaTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalContextUtilKt;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.SwiftWrappedPropertyProjectedSymbol;
import com.jetbrains.swift.symbols.impl.SwiftWrappedPropertyStorageSymbol;
import com.jetbrains.swift.symbols.impl.parameter.SwiftGlobalParameterSymbol;
import com.jetbrains.swift.symbols.impl.parameter.SwiftLocalParameterSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcMethodSymbol;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for reference expressions whose qualifier is a SwiftExpression and whose resolved targets
 * are SwiftSymbols.
 */
public abstract class SwiftReferenceExpressionBase extends SwiftQualifiedReferenceElementBase<SwiftExpression, SwiftSymbol>
  implements SwiftReferenceExpression {

  public SwiftReferenceExpressionBase(ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull SwiftType getType() {
    // The symbols manager is given doInferType as the function that computes the type for this
    // expression.
    return getSymbolsManager().getType(this, SwiftReferenceExpressionBase::doInferType);
  }

  protected @NotNull SwiftType doInferType() {
    // An empty or placeholder name yields SOFT rather than UNKNOWN, and no resolution is
    // attempted.
    if (getName().isEmpty() || SwiftNameUtil.isPlaceholder(getName())) return SwiftType.SOFT;

    // `.Type`/`.Protocol` on a metatype qualifier are answered structurally, so this check must
    // run before resolving.
    final SwiftType metaType = inferMetaType();
    if (metaType != null) return metaType;

    final List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = multiResolveReference();
    if (results.isEmpty()) return SwiftType.UNKNOWN;

    // Only the first result shapes the type, even when several candidates were found.
    final SwiftSymbolResult<? extends SwiftSymbol> symbolResult = results.get(0);
    SwiftType type = inferType(symbolResult);

    // With two candidates whose first has type `async throws (Int) -> String`, the result becomes
    // `(Int) -> String`. The same happens for a single result that is not valid.
    if (results.size() > 1 || results.size() == 1 && !symbolResult.isValidResult()) {
      type = cutAsyncThrowsModifier(type);
    }

    // An already explicit optional is not wrapped again. Otherwise `a?.count` with `count: Int`, a
    // member declared `optional`, or a qualifier of type `T?` each give `Int?`.
    if (!SwiftTypeUtil.isExplicitOptional(type)) {
      final SwiftExpression qualifier = getQualifier();
      if (qualifier instanceof SwiftOptionalChainingExpression ||
          isCallToOptionalMethod(symbolResult.getSymbol()) ||
          qualifier != null && SwiftTypeUtil.isExplicitOptional(qualifier.getType())) {
        type = SwiftTypeFactory.getInstance().wrapInOptionalType(type, SwiftContext.of(this));
      }
    }

    return SwiftOptionalContextUtilKt.adjustOptionalLevelForContext(type, this);
  }

  @Override
  public boolean isStatement() {
    return SwiftPsiImplUtil.isStatement(this);
  }

  @Override
  public boolean isWeakReference() {
    // Only an unqualified reference inside a closure can name a weakly captured value. A null
    // symbol result counts as not weak.
    if (getQualifier() == null && PsiTreeUtil.getParentOfType(this, SwiftClosureExpressionImpl.class) != null) {
      final SwiftSymbolResult<? extends SwiftSymbol> symbolResult = advancedResolve().asSymbolResult();
      return symbolResult != null && checkWeakReference(symbolResult);
    }
    return false;
  }

  protected boolean checkWeakReference(@NotNull SwiftSymbolResult<? extends SwiftSymbol> symbolResult) {
    // The same guard is repeated so this method also returns false on its own for qualified
    // references or references outside a closure.
    if (getQualifier() == null && PsiTreeUtil.getParentOfType(this, SwiftClosureExpressionImpl.class) != null) {
      SwiftSymbol symbol = symbolResult.getSymbol();

      //if symbol is used in some weak reference capturing list
      return SwiftResolveUtil.isWeakReference(this, capture -> {
        SwiftExpression expression = capture.getExpression();
        // A capture matches only when its expression resolves to the very same symbol instance,
        // compared with ==.
        if (expression instanceof SwiftReferenceExpression &&
            ((SwiftReferenceExpression)expression).resolveToSymbol() == symbol) {
          return true;
        }
        return false;
      });
    }
    return false;
  }

  private boolean isCallToOptionalMethod(SwiftSymbol symbol) {
    // A forced unwrap `!` as parent cancels the optional wrapping that an `optional` member would
    // otherwise get.
    return !(getParent() instanceof SwiftForcedValueExpression) && symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL);
  }

  /**
   * Returns null unless the qualifier is a metatype reference and the name is `Type` or
   * `Protocol`, so doInferType falls back to resolving.
   */
  private @Nullable SwiftType inferMetaType() {
    final SwiftExpression qualifier = getQualifier();
    if (qualifier == null) return null;

    if (qualifier.isMetaTypeReference()) {
      final SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
      final SwiftType qType = qualifier.getType();
      // Only one optional level is removed from the qualifier type.
      final SwiftType qualifierType = qType instanceof SwiftOptionalType ? ((SwiftOptionalType)qType).getComponent() : qType;

      final String name = getName();
      if (qualifierType instanceof SwiftMetaType && "Type".equals(name)) {
        // For a protocol metatype of P, `P.Type` gives a protocol metatype around the
        // implementation metatype of P's component. For other metatypes, `.Type` gives the
        // implementation metatype of the qualifier type.
        if (qualifierType instanceof SwiftProtocolMetaType) {
          return factory.createProtocolMetaType(factory.createImplementationMetaType(((SwiftProtocolMetaType)qualifierType).getComponent()));
        }
        else return factory.createImplementationMetaType(qualifierType);
      }
      // `P.Protocol` applies only to protocol metatypes and gives an implementation metatype of
      // that protocol metatype.
      if (qualifierType instanceof SwiftProtocolMetaType && "Protocol".equals(name)) {
        return factory.createImplementationMetaType(qualifierType);
      }
    }
    return null;
  }

  @Override
  public @NotNull <S extends SwiftStatement> S replaceWithStatement(@NotNull S newStatement, boolean reformat)
    throws IncorrectOperationException {
    return SwiftPsiImplUtil.replaceWithStatement(this, newStatement, reformat);
  }

  private static @NotNull SwiftType cutAsyncThrowsModifier(@NotNull SwiftType type) {
    SwiftFunctionType functionType = SwiftTypeUtilKt.asFunctionType(type);
    // Non-function types, and function types that are neither async nor throws, are returned
    // unchanged.
    if (functionType == null || !functionType.isAsync() && !functionType.isThrows()) {
      return type;
    }

    // Domain, image and attributes are kept, and only the async/throws kind is reset to NONE.
    return SwiftTypeFactory.getInstance().createFunctionType(functionType.getDomain(), functionType.getImage(), SwiftAsyncThrowsKind.NONE, functionType.getAttributes());
  }

  @Override
  public boolean isMetaTypeReference() {

    final SwiftExpression qualifier = getQualifier();
    final String name = getName();
    // The cheap name and qualifier tests come before getType. The recursive isMetaTypeReference
    // call runs on the qualifier, so it walks down the chain `A.Type.Type` and stops there.
    if (qualifier != null &&
        ("Type".equals(name) || "Protocol".equals(name)) &&
        qualifier.isMetaTypeReference() &&
        getType() instanceof SwiftMetaType) {
      return true;
    }

    final List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = multiResolveReference();
    // Several results give false even if every one of them is a type symbol.
    return results.size() == 1 && results.get(0).getSymbol() instanceof SwiftTypeSymbol;
  }

  private @NotNull SwiftType inferType(@NotNull SwiftSymbolResult<? extends SwiftSymbol> result) {
    final SwiftSymbol symbol = result.getSymbol();

    // A type symbol directly under a call expression is typed as a constructor call instead of a
    // metatype.
    if (symbol instanceof SwiftTypeSymbol && getParent() instanceof SwiftCallExpression) {
      return getTypeForInvalidConstructorCall((SwiftTypeSymbol)symbol, result.getSubstitutor());
    }

    // Label names and whether the parent is any SwiftCall let prepareType pick and shape the
    // substituted type.
    final SwiftType substitutedType = SwiftTypeUtil.prepareType(result, getLabelNames(),
                                                                getParent() instanceof SwiftCall,
                                                                SwiftPlace.of(this));

    if (substitutedType == null) return SwiftType.UNKNOWN;

    if (symbol instanceof SwiftTypeSymbol) {
      return createMetaType(symbol, substitutedType);
    }

    return substitutedType;
  }

  private @NotNull SwiftType createMetaType(@NotNull SwiftSymbol symbol, @NotNull SwiftType substitutedType) {
    final SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
    // A type alias counts as a protocol when its simplified target needs a protocol metatype, even
    // if the alias itself is not a protocol declaration.
    boolean isProtocol = symbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
    if (symbol instanceof SwiftTypeAliasSymbol) {
      final SwiftType targetType = SwiftTypeUtil.simplify(((SwiftTypeAliasSymbol)symbol).getTargetType(), SwiftContext.of(this));
      if (SwiftTypeUtilKt.isNeedsProtocolMetaType(targetType)) {
        isProtocol = true;
      }
    }

    final SwiftMetaTypeImpl type = isProtocol ? factory.createProtocolMetaType(substitutedType)
                                              : factory.createImplementationMetaType(substitutedType);
    return type;
  }

  @Override
  protected boolean isReferenceTo(@NotNull SwiftSymbol resolved, @NotNull SwiftSymbol symbol) {
    if (resolved.equals(symbol)) return true;
    if (symbol instanceof SwiftVariableSymbol) {
      // Wrapped-property companions are rebuilt from the candidate and compared by equals. The
      // storage form applies only to property symbols.
      if (resolved instanceof SwiftWrappedPropertyProjectedSymbol) {
        return resolved.equals(new SwiftWrappedPropertyProjectedSymbol((SwiftVariableSymbol)symbol));
      }
      if (resolved instanceof SwiftWrappedPropertyStorageSymbol && symbol instanceof SwiftPropertySymbol) {
        return resolved.equals(new SwiftWrappedPropertyStorageSymbol((SwiftPropertySymbol)symbol));
      }
    }
    if (resolved instanceof SwiftInitializerSymbol && symbol instanceof SwiftTypeSymbol) {
      // A null target class gives false.
      final SwiftTypeSymbol target = ((SwiftInitializerSymbol)resolved).getTargetClass();
      // An initializer matches a type symbol when that type is its target class or an inheritor of
      // it (a call of an inherited initializer creates the inheritor it names).
      return target != null && SwiftInheritanceService.getInstance(SwiftContext.of(this)).checkInheritorOrSelf(target, (SwiftTypeSymbol)symbol);
    }

    if (resolved instanceof SwiftLocalParameterSymbol && symbol instanceof SwiftGlobalParameterSymbol) {
      final Project project = getProject();
      // A local and a global parameter match when both locate the same definition element,
      // compared with ==.
      return resolved.locateDefinition(project) == symbol.locateDefinition(project);
    }

    if ((resolved instanceof SwiftObjcMethodSymbol || resolved instanceof SwiftVariableSymbol) && symbol instanceof SwiftObjcMethodSymbol) {
      // The ObjC method's async companion matches directly. When a companion exists it also
      // replaces the candidate for the member check below.
      final SwiftMemberSymbol asyncSymbol = ((SwiftObjcMethodSymbol)symbol).getAsyncCompanionSymbol();
      if (resolved.equals(asyncSymbol)) return true;
      if (asyncSymbol != null) symbol = asyncSymbol;
    }
    // Members of the same declaration kind match when the inheritance service reports direct
    // inheriting, with the candidate passed first and the resolved symbol second.
    if (resolved instanceof SwiftMemberSymbol &&
        symbol instanceof SwiftMemberSymbol &&
        resolved.getDeclarationKind() == symbol.getDeclarationKind()) {
      return SwiftInheritanceService.getInstance(SwiftContext.of(this)).checkDirectInheriting((SwiftMemberSymbol)symbol, (SwiftMemberSymbol)resolved);
    }
    return false;
  }

  @Override
  @Contract("!null->!null; null->null")
  public SwiftExpression setQualifier(@Nullable SwiftExpression newQualifier) {
    SwiftExpression oldQualifier = getQualifier();

    // A new qualifier that is the qualifier of a postfix #if config expression is not inserted.
    // The else branch then deletes the old qualifier but keeps the dot, since the new qualifier is
    // non-null, and returns null.
    if (newQualifier != null && !SwiftPostfixIfConditionUtils.isQualifierOfPostfixIfConfigExpression(newQualifier)) {
      if (oldQualifier != null) {
        return replaceWithExpressionAndTrailingWhitespace(oldQualifier, newQualifier);
      }
      else {
        PsiElement dot = findChildByType(SwiftParserTypes.DOT);
        // The dot is added before the first child first, and the qualifier is then inserted before
        // the dot, giving `q.name`. Swapping these steps would give `.qname`.
        if (dot == null) {
          getNode().addLeaf(SwiftParserTypes.DOT, ".", getFirstChild().getNode());
        }
      }
      return (SwiftExpression)addBefore(newQualifier, getFirstChild());
    }
    else {
      if (oldQualifier != null) {
        oldQualifier.delete();
        // The dot is removed only when the qualifier is cleared entirely.
        if (newQualifier == null) {
          deleteDot();
        }
      }
    }
    return null;
  }

  private static @NotNull SwiftExpression replaceWithExpressionAndTrailingWhitespace(@NotNull SwiftExpression original,
                                                                                     @NotNull SwiftExpression replacement) {
    // The whitespace leaf after the replacement is read before replacing, and then copied after
    // the inserted qualifier in its new parent.
    PsiElement ws = PsiTreeUtil.nextLeaf(replacement);
    SwiftExpression newQualifierUpdated = original.replaceWithExpression(replacement);
    if (ws instanceof PsiWhiteSpace) {
      newQualifierUpdated.getParent().addAfter(ws, newQualifierUpdated);
    }
    return newQualifierUpdated;
  }

  /**
   * Builds `() -> C`: a void-domain function type whose image is the class type of the symbol. Its
   * substitutor is extended with the symbol's selves, in the context of the containing member. For
   * `Foo(...)` resolving to type Foo, this gives `() -> Foo`.
   */
  private @NotNull SwiftType getTypeForInvalidConstructorCall(@NotNull SwiftTypeSymbol symbol,
                                                              @NotNull SwiftSubstitutor substitutor) {
    SwiftMemberSymbol context = getResolveService().getContainingMemberSymbol(this);
    SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
    SwiftClassType image = factory.createClassType(symbol, substitutor.withSelves(symbol), context);
    return factory.createFunctionType(SwiftFunctionDomainType.VOID_DOMAIN, image);
  }

  private void deleteDot() {
    // Does nothing when no dot child exists.
    PsiElement dot = findChildByType(SwiftParserTypes.DOT);
    if (dot != null) {
      dot.delete();
    }
  }

  @Override
  public @NotNull SwiftExpression replaceWithExpression(@NotNull SwiftExpression expression) {
    // Replacement is delegated to SwiftPsiUtil with this expression as the element being replaced.
    return SwiftPsiUtil.replaceWithExpression(this, expression);
  }

  @Override
  public @Nullable SwiftLogicalExpression resolveAsChildLogicalExpression() {
    // Delegates to SwiftPsiUtil, passing this expression as the child to interpret as a logical
    // expression.
    return SwiftPsiUtil.resolveAsChildLogicalExpression(this);
  }
}
