/*
 * Helpers for reading through Swift type aliases: finding an alias's target with substitutions
 * applied, substituting while tracking aliases already expanded, finding which generic parameters
 * an alias effectively takes, and stepping from an alias to the type symbol it names. Each helper
 * either tracks visited aliases or stops after one step, so cyclic alias chains end.
 */
@file:JvmName("SwiftTypeAliasUtil")

package com.jetbrains.swift.psi.impl.types.substitution

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeAliasResolver
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

fun getTypeAliasTarget(symbol: SwiftTypeAliasSymbol,
                       attributes: SwiftAttributesInfo,
                       substitutor: SwiftSubstitutor): SwiftType? {
  val type = SwiftTypeUtil.simplify(symbol.targetType).attachAttributes(attributes)

  if (type is SwiftClassType) {
    val symbolResult = type.advancedResolve().asSymbolResult()

    // A class type whose symbol is not an alias is substituted directly, with this alias marked as
    // seen. This includes a type that does not resolve, since a null symbol also fails the check.
    if (symbolResult?.symbol?.declarationKind != SwiftDeclarationKind.typeAlias) {
      return substitutor.recursionSafeSubstitution(type, setOf(symbol))
    }
  }


  // Protocol compositions and class types naming another alias go to SwiftTypeAliasResolver; any
  // other type is substituted directly.
  return when (type) {
    is SwiftProtocolCompositionType, is SwiftClassType -> {
      SwiftTypeAliasResolver(symbol, substitutor).resolve()
    }
    else -> {
      return substitutor.recursionSafeSubstitution(type, setOf(symbol))
    }
  }
}

fun SwiftSubstitutor.recursionSafeSubstitution(type: SwiftType,
                                               seenTypeAliases: Set<SwiftTypeAliasSymbol>): SwiftType {
  val substitutionVisitor = SwiftSubstitutionVisitor(this)
  substitutionVisitor.setSeenTypeAliases(seenTypeAliases)
  return type.accept(substitutionVisitor)
}

@Suppress("NAME_WITHOUT_PREFIX")
val SwiftTypeAliasSymbol.effectiveGenericParametersImpl : List<SwiftGenericParameterSymbol>
  get() {
    val parameters = genericParameters
    if (parameters.isNotEmpty()) return parameters
    // Follows a chain of non-generic aliases, such as A = B and B = Array, to the first symbol
    // that declares generic parameters (here Array's). The set ends a cycle such as A = B, B = A
    // by returning an empty list.
    val VISITED_SYMBOLS = HashSet<SwiftTypeSymbol>()
    var type = targetType
    while (true) {
      val classType = type.asSwiftClassType()?: return emptyList()
      val genericArgs = classType.genericArguments
      // A target that already supplies arguments, as in Array<Int>, leaves no parameters for the
      // alias to take.
      if (genericArgs.isNotEmpty()) return emptyList()
      val resolved = classType.resolveToSymbol()?: return emptyList()
      val resolvedParams = resolved.genericParameters
      if (resolvedParams.isEmpty() && resolved is SwiftTypeAliasSymbol) {
        if (!VISITED_SYMBOLS.add(resolved)) return emptyList()
        else type = resolved.targetType
      } else {
        return resolvedParams
      }
    }
  }

fun SwiftTypeSymbol.unwrapTypeAlias(): SwiftTypeSymbol {
  if (this !is SwiftTypeAliasSymbol) return this
  // Falls back to the alias itself when it has no type or its type has no class symbol.
  val target = swiftType ?: return this
  val symbol = target.resolveClassTypeSymbol() ?: return this
  return symbol
}
