/*
 * Supplies the Swift text pieces for equality written as an isEqual(_:) method taking Any?, and
 * for hashing written as an Int property named hash; the base generator assembles the final code
 * from these pieces.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import java.util.EnumSet

/**
 * Passes the same specifier set for both the hash and the equals member, and always turns on the
 * identity and type checks.
 */
class SwiftGenerateEqualsHashValueNsObjectBasedGenerator(declaration: SwiftTypeDeclaration,
                                                         declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
                                                         shouldCallSuperHash: Boolean,
                                                         shouldCallSuperEquals: Boolean,
                                                         baseType: SwiftTypeSymbol, equalsTemplate: SwiftGenerateEqualsTemplate)
  : SwiftGenerateEqualsHashValueGenerator(declaration,
                                          declarationSpecifiers,
                                          declarationSpecifiers,
                                          shouldCallSuperHash,
                                          shouldCallSuperEquals,
                                          true,
                                          true, equalsTemplate) {

  /**
   * Hashing is written as a read-only property named hash, typed with the adjusted Swift Int name.
   */
  override val hashGenerator: SwiftGenerateHashValueGenerator =
    SwiftGeneratePropertyHashValueGenerator("hash", getAdjustedName(SwiftCommonClassNames.swiftInt).toString())

  /**
   * The guard shadows object with a cast to baseType and returns false when the cast fails.
   * trimStart removes only the leading newline and indent, so the text starts at func.
   */
  @NlsSafe
  override val equalsHeader: String = """
    func isEqual(_ object: Any?) -> ${getAdjustedName(SwiftCommonClassNames.swiftBool)} {
      guard let object = object as? ${getAdjustedName(baseType)} else {
        return false
      }
    """.trimStart()

  /**
   * This check is negated, so it is true when the superclass reports inequality.
   */
  @NlsSafe
  override val equalsSuperCall: String = "!super.isEqual(object)"

  @NlsSafe
  override val equalsLeft: String = "self"

  /**
   * This names the shadowed, already-cast object from the guard in equalsHeader, not the raw Any?
   * parameter.
   */
  @NlsSafe
  override val equalsRight: String = "object"

}
