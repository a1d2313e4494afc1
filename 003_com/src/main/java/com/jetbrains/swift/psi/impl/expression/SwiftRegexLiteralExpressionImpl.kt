/*
 * Computes the static type of a regex literal as a Regex class type whose single type argument
 * comes from the capture groups read out of the literal's own text. getType reads the capture
 * kinds and turns each into a tuple item: a named group carries its name as the label, and its
 * type is Substring, Optional Substring, or the type of the kind it wraps. The items form a tuple,
 * which is collapsed by unwrapIfContainsOnlyOne. inferType delegates to getType, so every call
 * recomputes the type from the text.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftRegexLiteralExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSymbol

abstract class SwiftRegexLiteralExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftRegexLiteralExpression {
  override fun inferType(): SwiftType = type

    override fun getType(): SwiftClassType {
        val typeFactory = SwiftTypeFactory.getInstance()
        val context = SwiftContext.of(this)

        val captureTuple = createRegexCaptureTuple(typeFactory, context)
        // Regex takes one generic argument, so all captures travel as one tuple, or as the bare
        // item type when the tuple is judged unnecessary.
        val typeArguments = listOf(captureTuple.unwrapIfContainsOnlyOne())
        return typeFactory.createClassType(SwiftCommonClassNames.swiftRegex, typeArguments, context)
    }

  private fun createRegexCaptureTuple(typeFactory: SwiftTypeFactory, context: SwiftContext): SwiftTupleType {
    val captureTypes = readRegexCaptureTypesIn(text)
    val tupleItems = captureTypes.map { typeFactory.tupleItemTypeOf(it, context) }
    return typeFactory.createTupleTypeOfItems(tupleItems)
  }

  /**
   * Each item is synthesized from text rather than from a declaration, so it has an empty resolve
   * result and no initializer; inside the object, this@tupleItemTypeOf names the factory, because
   * plain this is the item.
   */
  private fun SwiftTypeFactory.tupleItemTypeOf(tupleItemType: RegexGroupKind.Capturing, context: SwiftContext) = object : SwiftSequencedType.Item {
    override fun getSwiftType(): SwiftType = tupleItemType.capturingType(typeFactory = this@tupleItemTypeOf, context = context)

    // Only named groups get an external label; unnamed groups give a null label.
    override fun getExternalName(): String? = (tupleItemType as? RegexGroupKind.Named)?.name

    override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> = SwiftResolveResult.empty()

    override fun getInitializer(): SwiftExpression? = null
  }

  /**
   * A named group takes the type of the kind it wraps, so naming a group changes only its label;
   * an optional unnamed group builds the required type first and wraps it, giving Optional of
   * Substring.
   */
  private fun RegexGroupKind.Capturing.capturingType(typeFactory: SwiftTypeFactory, context: SwiftContext): SwiftType {
    return when (this) {
      is RegexGroupKind.Named -> this.kind.capturingType(typeFactory, context)
      RegexGroupKind.Unnamed.Required -> typeFactory.createClassType(SwiftCommonClassNames.swiftSubstring, context)
      RegexGroupKind.Unnamed.Optional -> {
        val requiredCapturingType = RegexGroupKind.Unnamed.Required.capturingType(typeFactory, context)
        typeFactory.createOptionalType(requiredCapturingType, context)
      }
    }
  }

    /**
     * The opening delimiter is read as the literal's first child, cast to a leaf token.
     */
    override fun getStartDelimiter(): LeafPsiElement = firstChild as LeafPsiElement
}
