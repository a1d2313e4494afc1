/*
 * Works out, once at construction, what a generator needs to add a description property to a Swift
 * type. It looks at the base type with any extension unwrapped and finds whether that type
 * inherits the given protocol. It then builds the specifiers for the new member and lists the
 * stored properties to print. It also checks for an existing property named `propertyName`, first
 * among the type's own accessible properties and then among its extensions' properties.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFrom
import com.jetbrains.swift.codeinsight.simplifiedAccessModifiers
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.ArrayList
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.lang.generate.calculateProtocolInheritanceKind
import com.jetbrains.swift.lang.generate.collectProperties
import com.jetbrains.swift.lang.generate.isActor

class SwiftGenerateDescriptionContext(
  declaration: SwiftTypeDeclaration,
  symbol: SwiftTypeSymbol,
  private val propertyName: String,
  protocolName: QualifiedName
) : SwiftAbstractGenerateContext(declaration, symbol) {
  val baseSymbol: SwiftTypeSymbol = symbol.unwrapExtension()
  val inheritsProtocol: Boolean
  val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>
  val properties: List<SwiftVariableSymbol>
  val descriptionProperty: SwiftVariableSymbol?

  init {
    // The inheritance kind drives two results: `isInherits` sets `inheritsProtocol`, and
    // `isOverride` adds OVERRIDE below.
    val inheritanceKind = baseSymbol.calculateProtocolInheritanceKind(protocolName, context)
    inheritsProtocol = inheritanceKind.isInherits

    val actor = baseSymbol.isActor

    // The specifiers start from public access simplified against `symbol`, and the later steps add
    // OVERRIDE and NONISOLATED to the same set.
    declarationSpecifiers = SwiftAccessLevels(SwiftAccessLevel.PUBLIC, null).simplifiedAccessModifiers(symbol)
    if (inheritanceKind.isOverride) {
      declarationSpecifiers.add(SwiftDeclarationSpecifiers.OVERRIDE)
    }
    if (actor) {
      declarationSpecifiers.add(SwiftDeclarationSpecifiers.NONISOLATED)
    }

    // `properties` are class members that are used as parameters of the generated
    // description getter, and should not include the description property itself
    val storedProperties = baseSymbol.collectProperties(context) { isAccessibleFrom(it, symbol, declaration.project) }
    // The type's own properties are searched before the extensions' properties, so a match on the
    // type wins and the extension walk only runs when there is no such match.
    descriptionProperty = storedProperties.findDescriptionProperty()
                          ?: // the description property may be declared in an extension
                          collectExtensionProperties().findDescriptionProperty()
    // This filter drops the found description property and any computed property, and for actors
    // it keeps only `let` properties. Sorting by offset restores declaration order. For example,
    // an actor with `let a`, `var b`, `let c` keeps a and c.
    properties = storedProperties.filter {
      it != descriptionProperty && !it.isComputed && (!actor || it.isLet())
    }.sortedBy(SwiftVariableSymbol::getOffset)
  }

  /**
   * Walks only the non-empty extensions of `baseSymbol` and gathers each one's properties that are
   * accessible from `symbol`. The results come back in walk order.
   */
  private fun collectExtensionProperties(): List<SwiftVariableSymbol> {
    val result = ArrayList<SwiftVariableSymbol>()
    SwiftSuperTypesWalker.withRawTypes(context) { superType, _ ->
      result.addAll(superType.collectProperties(context)
                      { isAccessibleFrom(it, symbol, project) })
      true
    }
      .skipEmptyExtensions().onlyExtensions().walkExtensions(baseSymbol, ResolveState.initial())
    return result
  }

  /**
   * Returns the first exact name match, or null when none matches.
   */
  private fun List<SwiftVariableSymbol>.findDescriptionProperty() =
    firstOrNull { it.name == propertyName }
}
