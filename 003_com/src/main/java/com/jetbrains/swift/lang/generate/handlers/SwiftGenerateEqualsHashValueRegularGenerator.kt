/*
 * Supplies the Swift text pieces for a static == operator over lhs and rhs and for a hash(into:)
 * method; the base generator assembles the final code from these pieces. Separate specifier sets
 * let the hash member and the equals member differ.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import java.util.EnumSet

/**
 * Unlike the isEqual-based variant, identity and type checks are optional here, and a separate
 * supertype can be named for the super comparison.
 */
class SwiftGenerateEqualsHashValueRegularGenerator(declaration: SwiftTypeDeclaration,
                                                   hashDeclarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
                                                   equalsDeclarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
                                                   shouldCallSuperHash: Boolean,
                                                   shouldCallSuperEquals: Boolean,
                                                   shouldCheckIdentity: Boolean,
                                                   shouldCheckType: Boolean,
                                                   baseType: SwiftTypeSymbol,
                                                   superTypeSymbol: SwiftTypeSymbol?,
                                                   equalsTemplate: SwiftGenerateEqualsTemplate)
  : SwiftGenerateEqualsHashValueGenerator(declaration, hashDeclarationSpecifiers,
                                          equalsDeclarationSpecifiers, shouldCallSuperHash, shouldCallSuperEquals, shouldCheckIdentity,
                                          shouldCheckType, equalsTemplate) {

  val typeName: QualifiedName = getAdjustedName(baseType)
  /**
   * Falls back to typeName when no supertype is given. With baseType Foo and superTypeSymbol null,
   * equalsSuperCall becomes "(lhs as Foo) != (rhs as Foo)".
   */
  private val superTypeName: QualifiedName = superTypeSymbol?.let { getAdjustedName(it) } ?: typeName

  /**
   * Hashing goes through hash(into:), with the hasher parameter typed by the adjusted Hasher name.
   */
  override val hashGenerator: SwiftGenerateHashValueGenerator =
    SwiftGenerateHashIntoGenerator(getAdjustedName(SwiftCommonClassNames.hasher).toString())

  @NlsSafe
  override val equalsHeader: String =
    "static func ==(lhs: $typeName, rhs: $typeName) -> ${getAdjustedName(SwiftCommonClassNames.swiftBool)} {"

  /**
   * The comparison reuses the supertype's == by upcasting both operands. The expression is true
   * when the supertype-level comparison finds them unequal.
   */
  @NlsSafe
  override val equalsSuperCall: String = "(lhs as $superTypeName) != (rhs as $superTypeName)"

  @NlsSafe
  override val equalsLeft: String = "lhs"

  @NlsSafe
  override val equalsRight: String = "rhs"
}
