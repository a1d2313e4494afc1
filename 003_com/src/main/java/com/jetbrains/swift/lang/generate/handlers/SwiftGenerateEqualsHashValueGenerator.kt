/*
 * Builds Swift source text for a hash method and an equality method from the properties a user
 * selected. generateElement picks the path from the element's kind. The hash text is delegated
 * entirely to hashGenerator. The equality text is assembled in a fixed order: specifiers, header,
 * optional identity, type and super checks, then one check per property, shaped by equalsTemplate.
 * Subclasses supply the header, the super-call expression and the two operand names, and these are
 * spliced verbatim into every check.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.swift.lang.generate.handlers.SwiftGenerateEqualsHashValueElement.Kind.EQUALS
import com.jetbrains.swift.lang.generate.handlers.SwiftGenerateEqualsHashValueElement.Kind.HASH
import com.jetbrains.swift.lang.generate.handlers.SwiftGenerateEqualsTemplate.SINGLE_EXPRESSION
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.presentation

abstract class SwiftGenerateEqualsHashValueGenerator(
  override val declaration: SwiftTypeDeclaration,
  private val hashSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
  private val equalsSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
  private val shouldCallSuperHash: Boolean,
  private val shouldCallSuperEquals: Boolean,
  private val shouldCheckIdentity: Boolean,
  private val shouldCheckType: Boolean,
  private val equalsTemplate: SwiftGenerateEqualsTemplate
) : SwiftTypeGenerateAbstractGenerator<SwiftGenerateEqualsHashValueElement> {

  abstract val hashGenerator: SwiftGenerateHashValueGenerator
  @get:NlsSafe
  abstract val equalsHeader: String
  @get:NlsSafe
  abstract val equalsSuperCall: String
  @get:NlsSafe
  abstract val equalsLeft: String
  @get:NlsSafe
  abstract val equalsRight: String

  override fun generateElement(candidate: SwiftGenerateEqualsHashValueElement) = when (candidate.kind) {
    HASH -> generateHash(candidate)
    EQUALS -> generateEquals(candidate)
  }

  /**
   * With no properties and the SINGLE_EXPRESSION template, the result is the literal "true", so
   * the generated expression is never empty. Other templates get an empty list in that case and
   * emit only their prefix and suffix.
   */
  private fun equalityChecksOf(properties: List<SwiftVariableSymbol>): List<String> =
    if (properties.isEmpty() && equalsTemplate == SINGLE_EXPRESSION) listOf("true")
    else properties.map { prop -> getEqualityCheckString(prop) }

  @NlsSafe
  private fun generateEquals(elem: SwiftGenerateEqualsHashValueElement) = buildString {
    append(equalsSpecifiers.presentation(true))
    append(equalsHeader)
    // Each optional check returns early, so later checks only run once the earlier ones have
    // passed. The identity check uses ===, which compares references.
    if (shouldCheckIdentity) append("if $equalsLeft === $equalsRight { return true }\n")
    if (shouldCheckType) append("if type(of: $equalsLeft) != type(of: $equalsRight) { return false }\n")
    // The super-call text is used as the condition for returning false, so equalsSuperCall must
    // evaluate to true when the inherited comparison fails.
    if (shouldCallSuperEquals) append("if $equalsSuperCall { return false }\n")
    // joinTo appends straight into this builder. For properties a and b the output is prefix,
    // check(a), separator, check(b), suffix.
    equalityChecksOf(elem.properties).joinTo(this, equalsTemplate.separator, equalsTemplate.prefix, equalsTemplate.suffix)
    // This closing brace has no opener in this method, so equalsHeader has to leave a brace open.
    append(" }")
  }

  @NlsSafe
  private fun generateHash(elem: SwiftGenerateEqualsHashValueElement) =
    hashGenerator.generateHashValue(elem, shouldCheckType, hashSpecifiers, shouldCallSuperHash)

  /**
   * The name is escaped as a qualified reference because it follows a dot. The same escaped name
   * goes on both sides: property x yields "$equalsLeft.x" versus "$equalsRight.x".
   */
  private fun getEqualityCheckString(prop: SwiftVariableSymbol): String {
    val name =
      @Suppress("DEPRECATION")
        (SwiftNameUtil.escapeName(prop.name, EscapeKind.qualifiedRef))
    return equalsTemplate.equalityCheckString("$equalsLeft.$name", "$equalsRight.$name")
  }

}
