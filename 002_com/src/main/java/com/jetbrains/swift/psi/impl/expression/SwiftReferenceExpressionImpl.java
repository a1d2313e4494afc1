/*
 * Models a possibly qualified Swift name reference such as `x` or `a.b`, and computes its type and
 * keeps its qualifier consistent during edits. getType tries its cases in order. A template
 * identifier gives a soft type. Metatype forms built from the qualifier come next. Otherwise the
 * name is resolved and the type is inferred from the first result. An implicit-self method type is
 * bound to this reference, and `throws` is dropped when the resolution is ambiguous or invalid.
 * setQualifier and deleteChildInternal add or remove the separating dot together with the
 * qualifier. isReferenceTo widens symbol matching to initializers, parameters and inheriting
 * members.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReferenceImpl;
import com.jetbrains.swift.completion.SwiftCompletionUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.SwiftQualifiedReferenceElementBase;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitSelfMethodType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftGlobalParameterSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftLocalParameterSymbol;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftReferenceExpressionImpl extends SwiftQualifiedReferenceElementBase<SwiftExpression, SwiftSymbol> implements SwiftReferenceExpression {

  public SwiftReferenceExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getType() {
    SwiftType type = getSymbolsManager().getType(this, dom -> {
      PsiElement identifier = dom.findChildByType(SwiftParserTypes.IDENTIFIER);
      // Template names get a soft type before any resolution is attempted.
      if (identifier != null && SwiftNameUtil.isTemplate(identifier.getText())) {
        return SwiftType.SOFT;
      }

      // Checked before resolving, so `T.Type`, `P.Protocol` or an old `x.dynamicType` get their
      // metatype whatever the name itself would resolve to.
      SwiftType metaType = inferMetaType();
      if (metaType != null) {
        return metaType;
      }

      List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = dom.doMultiResolve(false);
      if (results.isEmpty()) {
        return SwiftType.UNKNOWN;
      }

      // Only the first candidate's type is used, even when several resolve.
      SwiftType inferred = inferType(results.get(0));
      if (inferred instanceof SwiftImplicitSelfMethodType) {
        inferred = ((SwiftImplicitSelfMethodType)inferred).bindToReference(this);
      }

      // With two overloads, or one invalid candidate, the first function type is kept but stripped
      // of `throws`. Non-function types pass through cutThrowsModifier unchanged.
      if (results.size() > 1 || (results.size() == 1 && !results.get(0).isValidResult())) {
        inferred = cutThrowsModifier(inferred);
      }

      return inferred;
    });
    if (type == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftReferenceExpressionImpl",
                                                    "getType"));
    }
    return type;
  }

  /**
   * Returns null when there is no qualifier. The qualifier's Optional wrapper is removed once.
   * Then `T.Type` on a plain metatype wraps that metatype. `P.Type` on a protocol metatype becomes
   * a protocol metatype around an implementation metatype of P's component. `P.Protocol` wraps the
   * protocol metatype itself.
   */
  @Nullable
  private SwiftType inferMetaType() {
    SwiftExpression qualifier = getQualifier();
    if (qualifier == null) return null;

    if (qualifier.isMetaTypeReference()) {
      SwiftType qualifierType = qualifier.getType();
      if (qualifierType instanceof SwiftOptionalType) {
        qualifierType = ((SwiftOptionalType)qualifierType).getComponent();
      }
      String name = getName();
      if (qualifierType instanceof SwiftMetaType && "Type".equals(name)) {
        if (qualifierType instanceof SwiftProtocolMetaType) {
          return new SwiftProtocolMetaType(new SwiftImplementationMetaType(((SwiftProtocolMetaType)qualifierType).getComponent()));
        }
        else {
          return new SwiftImplementationMetaType(qualifierType);
        }
      }
      if (qualifierType instanceof SwiftProtocolMetaType && "Protocol".equals(name)) {
        return new SwiftImplementationMetaType(qualifierType);
      }
    }

    // `dynamicType` is honoured only for Swift versions before 3.0. It is also skipped when the
    // qualifier's type is unknown, nil or soft.
    if ("dynamicType".equals(getName()) && SwiftCompilerSettings.getSwiftVersion(this).lessThan(3, 0)) {
      SwiftType qualifierType = qualifier.getType();
      if (qualifierType != SwiftType.UNKNOWN && qualifierType != SwiftType.NIL && qualifierType != SwiftType.SOFT) {
        return new SwiftImplementationMetaType(qualifierType);
      }
    }

    return null;
  }

  /**
   * The check runs on the resolved type, but a non-throwing input is returned as given and not in
   * resolved form. A throwing function is rebuilt with the same domain, result and attributes and
   * with `throws` set to false.
   */
  @NotNull
  private static SwiftType cutThrowsModifier(@NotNull SwiftType type) {
    SwiftType resolvedType = type.resolveType();
    if (resolvedType instanceof SwiftFunctionType && ((SwiftFunctionType)resolvedType).isThrows()) {
      SwiftFunctionDomainType domain = ((SwiftFunctionType)resolvedType).getDomain();
      SwiftType image = ((SwiftFunctionType)resolvedType).getImage();
      SwiftAttributesInfo attributes = ((SwiftFunctionType)resolvedType).getAttributes();
      SwiftFunctionTypeImpl function = new SwiftFunctionTypeImpl(domain, image, false, attributes);
      if (function == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftReferenceExpressionImpl",
                                                      "cutThrowsModifier"));
      }
      return function;
    }
    if (type == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftReferenceExpressionImpl",
                                                    "cutThrowsModifier"));
    }
    return type;
  }

  /**
   * There are two routes to true. One is `.Type` or `.Protocol` on a metatype-reference qualifier
   * whose computed type is a metatype. The other is resolving to exactly one candidate that is a
   * type symbol.
   */
  @Override
  public boolean isMetaTypeReference() {
    SwiftExpression qualifier = getQualifier();
    String name = getName();
    if (qualifier != null && qualifier.isMetaTypeReference() && ("Type".equals(name) || "Protocol".equals(name))) {
      if (getType() instanceof SwiftMetaType) {
        return true;
      }
    }

    List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = doMultiResolve(false);
    return results.size() == 1 && results.get(0).getSymbol() instanceof SwiftTypeSymbol;
  }

  /**
   * A type symbol used as a call target becomes a constructor-like function type. Any other symbol
   * gets its declared type after substitution, and a type symbol in other positions is wrapped in
   * a protocol or implementation metatype. With no symbol, `x.0` on a non-tuple qualifier of known
   * type takes the qualifier's type, so `x.0` with `x: Int` gives `Int`. Completion placeholder
   * text gives a soft type, and anything else is unknown.
   */
  private SwiftType inferType(@NotNull SwiftSymbolResult<? extends SwiftSymbol> result) {
    SwiftSymbol symbol = result.getSymbol();
    if (symbol instanceof SwiftTypeSymbol && getParent() instanceof SwiftCallExpression) {
      return getTypeForInvalidConstructorCall((SwiftTypeSymbol)symbol, result.getSubstitutor(), getResolveService().getContainingMemberSymbol(this));
    }

    if (symbol != null) {
      SwiftType type = symbol.getSwiftType();
      // A symbol whose type is null counts as unknown rather than failing.
      if (type == null) return SwiftType.UNKNOWN;

      SwiftType substitutedType = result.getSubstitutor().substitute(type);
      if (symbol instanceof SwiftTypeSymbol) {
        if (symbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration) {
          return new SwiftProtocolMetaType(substitutedType);
        }
        return new SwiftImplementationMetaType(substitutedType);
      }
      return substitutedType;
    }
    else {
      if (getQualifier() != null) {
        if ("0".equals(getName())) {
          SwiftType qType = getQualifier().getType();
          if (qType != SwiftType.UNKNOWN && !(qType instanceof SwiftTupleType)) return qType;
        }
      }

      if (SwiftCompletionUtil.isDummyName(getText())) {
        return SwiftType.SOFT;
      }
      else {
        return SwiftType.UNKNOWN;
      }
    }
  }

  /**
   * A resolved initializer also refers to its target class. A local parameter matches a global one
   * when both locate the same definition object. Members of the same declaration kind match when
   * checkInheriting accepts them.
   */
  @Override
  protected boolean isReferenceTo(@NotNull SwiftSymbol resolved, @NotNull SwiftSymbol symbol) {
    if (resolved.equals(symbol)) {
      return true;
    }
    if (resolved instanceof SwiftInitializerSymbol && symbol.equals(((SwiftInitializerSymbol)resolved).getTargetClass())) {
      return true;
    }
    if (resolved instanceof SwiftLocalParameterSymbol && symbol instanceof SwiftGlobalParameterSymbol) {
      return resolved.locateDefinition() == symbol.locateDefinition();
    }

    if (resolved instanceof SwiftMemberSymbol && symbol instanceof SwiftMemberSymbol &&
        resolved.getDeclarationKind() == symbol.getDeclarationKind()) {
      return SwiftSearchUtil.checkInheriting((SwiftMemberSymbol)symbol, (SwiftMemberSymbol)resolved);
    }
    return false;
  }

  /**
   * The qualifier is the first child that is an expression, so `b` in `a.b` is not an expression
   * child here.
   */
  @Nullable
  @Override
  public SwiftExpression getQualifier() {
    return findChildByClass(SwiftExpression.class);
  }

  @NotNull
  @Override
  public SwiftReference<SwiftSymbol> createSwiftReference() {
    SwiftReferenceImpl reference = new SwiftReferenceImpl(this);
    if (reference == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftReferenceExpressionImpl",
                                                    "createSwiftReference"));
    }
    return reference;
  }

  /**
   * Passing null deletes any existing qualifier, and deleteChildInternal removes its dot as well.
   * An existing qualifier is replaced in place. Otherwise a dot is inserted before the name if
   * none exists, and the new qualifier is then added in front of it, giving `q.name`.
   */
  @Override
  @Contract("!null->!null; null->null")
  public SwiftExpression setQualifier(@Nullable SwiftExpression newQualifier) {
    SwiftExpression oldQualifier = getQualifier();
    if (newQualifier == null) {
      if (oldQualifier != null) {
        oldQualifier.delete();
      }
      return null;
    }

    if (oldQualifier != null) {
      return (SwiftExpression)oldQualifier.replace(newQualifier);
    }

    PsiElement dot = findChildByType(SwiftParserTypes.DOT);
    if (dot == null) {
      getNode().addLeaf(SwiftParserTypes.DOT, ".", getFirstChild().getNode());
    }

    return (SwiftExpression)addBefore(newQualifier, getFirstChild());
  }

  /**
   * Models calling a type as a non-throwing function from an empty domain to an instance of that
   * type. The substitutor's self is set to the type, and the containing member serves as context.
   */
  @NotNull
  private static SwiftType getTypeForInvalidConstructorCall(@NotNull SwiftTypeSymbol symbol, @NotNull SwiftSubstitutor substitutor,
                                                            @Nullable SwiftMemberSymbol context) {
    SwiftFunctionTypeImpl function =
      new SwiftFunctionTypeImpl(SwiftFunctionDomainType.VOID_DOMAIN, new SwiftImmediateClassType(symbol, substitutor.setSelf(symbol),
                                                                                                                     context),
                                false);
    if (function == null) {
      throw new IllegalStateException(
        String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftReferenceExpressionImpl",
                      "getTypeForInvalidConstructorCall"));
    }
    return function;
  }

  /**
   * Deleting an expression child, which is the qualifier, also removes everything up to the dot,
   * so `a.b` becomes `b` and not `.b`. Without a dot, default deletion applies.
   */
  @Override
  public void deleteChildInternal(@NotNull ASTNode child) {
    if (SwiftTokenTypes.EXPRESSIONS.contains(child.getElementType())) {
      PsiElement dot = findChildByType(SwiftParserTypes.DOT);
      if (dot != null) {
        deleteChildRange(child.getPsi(), dot);
        return;
      }
    }
    super.deleteChildInternal(child);
  }

  @NotNull
  @Override
  public SwiftExpression replaceWithExpression(SwiftExpression replacement) {
    SwiftExpression expression = SwiftPsiImplUtil.replaceWithExpression(this, replacement);
    if (expression == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftReferenceExpressionImpl",
                                                    "replaceWithExpression"));
    }
    return expression;
  }

  /**
   * Shape alone gives no information here, so the answer is always soft.
   */
  @NotNull
  @Override
  public SwiftType getTypeByShape() {
    SwiftSoftType type = SwiftType.SOFT;
    if (type == null) {
      throw new IllegalStateException(
        String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftReferenceExpressionImpl",
                      "getTypeByShape"));
    }
    return type;
  }

  @Override
  public boolean isMutable() {
    return true;
  }
}
