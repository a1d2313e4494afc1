/*
 * Infers the static type of a Swift key path expression. inferType asks inferNominalType for a key
 * path class type whose two generic arguments are the path's root type and its value type. If the
 * surrounding context does not expect that type but does expect the equivalent function type,
 * inferType returns the function type instead. inferNominalType resolves the last path component,
 * then walks its qualifiers back toward the root. On the way it tracks whether every component is
 * writable and whether any optional chaining was crossed. Those two flags, together with the
 * root's symbol kind, choose between keyPath, writableKeyPath and referenceWritableKeyPath.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftImplicitForcedValueExpression
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftImplicitOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftImplicitSelfExpression
import com.jetbrains.swift.psi.SwiftImplicitSubscriptExpression
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.impl.expression.literal.SwiftLiteralExpressionImpl
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.impl.types.unwrapAndCountImplicitOptionalExpressions
import com.jetbrains.swift.psi.impl.types.unwrapMetaType
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.impl.types.unwrapOptionalExpression
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSettableSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolBase

abstract class SwiftKeyPathExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node),
  SwiftKeyPathExpression {

  /**
   * Returns UNKNOWN whenever no nominal type can be built. Example: if the nominal type is
   * WritableKeyPath<Foo, Int> and isNominalTypeExpected rejects it but accepts (Foo) -> Int, the
   * function type is returned; otherwise the nominal type is returned.
   */
  override fun inferType(): SwiftType {
    val nominalType = inferNominalType() ?: return SwiftType.UNKNOWN
    // Both expectation checks sit inside the try, so a too-complex inference at either check
    // leaves the nominal type as the result.
    try {
      if (!SwiftLiteralExpressionImpl.isNominalTypeExpected(this, nominalType)) {
        val functionType = convertToEquivalentFunctionType(nominalType)
        if (SwiftLiteralExpressionImpl.isNominalTypeExpected(this, functionType)) return functionType
      }
    }
    catch (e: TooComplexInferenceException) {
      // fall back to the nominal key path type
    }
    return nominalType
  }

  /**
   * Builds the two generic arguments: first is the root type, second is the value type of the
   * whole path. Any failed resolve or unwrap along the way yields null rather than a partial type.
   */
  private fun inferNominalType(): SwiftClassType? {
    // path: (foo)?.x.(bar)!.y
    val pathExpression = expression ?: return null

    // we have to unwrap optional forced value expressions in order to count them
    val (unwrappedExpr, optionalCount) = unwrapAndCountImplicitOptionalExpressions(pathExpression)

    // (foo)?.x.(bar)
    var expr: SwiftExpression = unwrappedExpr.unwrapOptional()
    // res is kept for its substitutor, which supplies the root type when the walk ends at an
    // implicit member.
    val res = expr.advancedResolve() ?: return null

    var symbol: SwiftSymbol = res.symbol ?: return null

    // T? for (foo)?.x.(bar)
    val valueType = expr.type.unwrapOptional(optionalCount)

    // Becomes true once any qualifier step crosses an optional chain, and then forces the plain
    // keyPath class.
    var hasOptionalChain = false
    if (symbol is SwiftTypeSymbol) {
      // the path refers to the type itself, e.g. SomeClass.self
      val typeSymbolInstance = valueType?.unwrapMetaType() ?: return null
      return SwiftTypeFactory.getInstance().createClassType(
        SwiftCommonClassNames.writableKeyPath,
        listOf(typeSymbolInstance, typeSymbolInstance),
        SwiftContext.of(this)
      )
    }

    // A tuple element whose qualifier is a parenthesized metatype reference yields a
    // WritableKeyPath from the tuple type to the element's type.
    if (symbol is SwiftTupleTypeItemSymbolBase) {
      val dependent = expr.dependentExpression()
      if (dependent is SwiftParenthesizedExpression && dependent.isMetaTypeReference) {
        val tupleType = expr.dependentExpression()?.type?.unwrapMetaType() ?: return null
        return SwiftTypeFactory.getInstance().createClassType(
          SwiftCommonClassNames.writableKeyPath,
          listOf(tupleType, symbol.swiftType),
          SwiftContext.of(this)
        )
      }
    }

    // Only properties, subscripts and tuple elements can end a key path here; any other symbol
    // gives null.
    if (symbol.declarationKind !== SwiftDeclarationKind.property && symbol !is SwiftSubscriptSymbol && symbol !is SwiftTupleTypeItemSymbolBase) return null

    // this marks whether every component of the path is writable
    var mutable = !(symbol as SwiftSettableSymbol).isReadOnly
    // Unless the last component is the implicit root itself, this takes one step to its qualifier
    // before the loop and records any optional chaining there.
    if (expr !is SwiftImplicitMemberExpression) {
      // during first iteration this is "(foo)?.x" then "(foo)" (where "foo" - implicit member expression)
      val qualifier = expr.dependentExpression()
      hasOptionalChain = qualifier is SwiftOptionalChainingExpression
      qualifier ?: return null
      expr = qualifier.unwrapOptional() ?: return null
      symbol = expr.resolveToSymbol() ?: return null
    }
    // when it ends up with implicit member expr "(foo)" the type of key path will be computed by substitutor of resolve result for the last component

    @Suppress("LoopToCallChain")
    // walk up the qualifiers while they are properties or subscripts
    while (symbol.declarationKind === SwiftDeclarationKind.property || symbol is SwiftSubscriptSymbol) {
      // The implicit root member stops the walk; its root type comes from the substitutor further
      // down.
      if (expr is SwiftImplicitMemberExpression) break
      symbol as SwiftSettableSymbol
      // Once any qualifier is not mutable, mutable stays false. The last component is judged by
      // isReadOnly, while qualifiers are judged by isMutable.
      mutable = mutable && symbol.isMutable
      val qualifier = expr.dependentExpression()
      hasOptionalChain = hasOptionalChain || (qualifier is SwiftOptionalChainingExpression)
      qualifier ?: return null
      expr = qualifier.unwrapOptional() ?: return null
      symbol = expr.resolveToSymbol() ?: return null
    }

    // The root type is chosen three ways. For an implicit member variable, it is the containing
    // type put through res's substitutor. For a tuple element, it is the qualifier's unwrapped
    // metatype. Otherwise it is expr's own unwrapped metatype. Example \Foo.a.b: b steps to Foo.a;
    // in the loop a is a property, so the walk steps to Foo, which is a type, and first = Foo.
    val first = if (symbol.declarationKind === SwiftDeclarationKind.property &&
      symbol is SwiftVariableSymbol && expr is SwiftImplicitMemberExpression) {
      val containingTypeSymbol = symbol.context as? SwiftTypeSymbol ?: return null
      symbol = containingTypeSymbol
      res.substitutor.substitute(containingTypeSymbol.swiftType)
    } else if (symbol is SwiftTupleTypeItemSymbolBase) {
      val dependent = expr.dependentExpression()
      dependent?.type?.unwrapMetaType() ?: return null
    } else {
      expr.type?.unwrapMetaType() ?: return null
    }

    val second = valueType

    // a type alias is replaced by the symbol of the class type it stands for
    val aliasOfSymbol = (symbol as? SwiftTypeAliasSymbol)?.swiftType?.resolveType()
    val aliasedSymbol = (aliasOfSymbol as? SwiftClassType)?.resolveToSymbol()
    if (aliasedSymbol != null) {
      symbol = aliasedSymbol as SwiftTypeSymbol
    }
    // A tuple element gives a null symbol, so classNameForSymbol can never choose
    // referenceWritableKeyPath for it. Any other non-type symbol ends inference with null.
    val symbolForClassName = symbol as? SwiftTypeSymbol ?: (if (symbol is SwiftTupleTypeItemSymbolBase) null else return null)

    // A root type that still holds unsubstituted generic parameters gives no key path type at all.
    if (!SwiftSubstitutionUtil.isFullySubstitutedType(first)) return null

    return SwiftTypeFactory.getInstance().createClassType(
      classNameForSymbol(symbolForClassName, mutable, hasOptionalChain),
      listOf(first, second),
      SwiftContext.of(this)
    )
  }

  /**
   * Takes the first generic argument as the domain and the last as the image, so KeyPath<Root,
   * Value> becomes (Root) -> Value. It relies on inferNominalType always supplying two arguments.
   */
  private fun convertToEquivalentFunctionType(classType: SwiftClassType): SwiftFunctionType {
    val domain = classType.genericArguments.first()
    val image = classType.genericArguments.last()
    return SwiftTypeFactory.getInstance().run { createFunctionType(createDomainType(domain), image) }
  }

  /**
   * Steps from a component to its qualifier. Other expression kinds have none, so the walk ends
   * with null.
   */
  private fun SwiftExpression.dependentExpression(): SwiftExpression? = when (this) {
    is SwiftReferenceExpression -> qualifier
    is SwiftSubscriptExpression -> invokedExpression
    else -> null
  }

  /**
   * Strips optional wrapping and then repeatedly strips each qualified-self wrapper, so the walk
   * lands on an expression that actually resolves.
   */
  private fun SwiftExpression.unwrapOptional(): SwiftExpression {
    var expr = this.unwrapOptionalExpression()
    while (expr is SwiftQualifiedSelfExpression) {
      expr = expr.qualifier.unwrapOptionalExpression()
    }
    return expr
  }

  /**
   * Implicit optional-chaining, forced-value and subscript expressions resolve to null. An
   * implicit self resolves the type named by its metatype. Unexpected kinds are logged as errors
   * and give null.
   */
  private fun SwiftExpression.advancedResolve(): SwiftResolveResult<out SwiftSymbol>? = when (this) {
    is SwiftReferenceExpression -> advancedResolve()
    is SwiftImplicitOptionalChainingExpression -> null
    is SwiftImplicitForcedValueExpression -> null
    is SwiftImplicitSubscriptExpression -> null
    is SwiftImplicitSelfExpression -> SwiftTypeUtil.resolveSymbolResult(type.unwrapMetaType())
    is SwiftImplicitMemberExpression -> advancedResolve()
    is SwiftSubscriptExpression -> advancedResolve()
    else -> {
      OCLog.LOG.error("Unexpected expression type ${javaClass.simpleName}")
      null
    }
  }

  private fun SwiftExpression.resolveToSymbol(): SwiftSymbol? = advancedResolve()?.symbol

  /**
   * Optional chaining or any read-only component gives keyPath. Otherwise a class or class-bound
   * protocol root gives referenceWritableKeyPath, and anything else, including a null symbol,
   * gives writableKeyPath.
   */
  private fun classNameForSymbol(symbol: SwiftTypeSymbol?, mutable: Boolean, hasOptionalChain: Boolean): QualifiedName =
    if (hasOptionalChain || !mutable) SwiftCommonClassNames.keyPath
    else if (symbol is SwiftClassSymbol || (symbol as? SwiftProtocolSymbol)?.isClassProtocol == true) SwiftCommonClassNames.referenceWritableKeyPath
    else SwiftCommonClassNames.writableKeyPath
}
