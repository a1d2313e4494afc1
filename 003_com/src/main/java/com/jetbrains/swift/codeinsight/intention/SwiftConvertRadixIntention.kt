/*
 * Rewrites the integer literal at the caret in another radix, which each subclass fixes through
 * its prefix, radix and targetType. findTargetElement accepts a hex, octal, decimal or binary
 * literal only when it is not already of targetType and parse turns it into a Long. invoke then
 * parses the same text again and puts format's output over the literal's text range.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftLiteralExpression
import org.jetbrains.annotations.PropertyKey
import kotlin.math.abs

abstract class SwiftConvertRadixIntention(
  @PropertyKey(resourceBundle = "messages.SwiftBundle") textKey: String,
  @NlsSafe private val prefix: String,
  private val radix: Int
) : SwiftIntentionAction<SwiftLiteralExpression>(textKey) {

  /**
   * Literal kind this subclass produces; a literal already of this kind is not offered, so the
   * action never rewrites a literal into its own radix.
   */
  abstract val targetType: IElementType

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftLiteralExpression? {
    PsiTreeUtil.getParentOfType(element, SwiftLiteralExpression::class.java)?.let { expr ->
      if (expr.elementType != targetType && TokenSet.create(SwiftParserTypes.HEXADECIMAL_LITERAL,
                                                            SwiftParserTypes.OCTAL_LITERAL,
                                                            SwiftParserTypes.DECIMAL_LITERAL,
                                                            SwiftParserTypes.BINARY_LITERAL).contains(expr.elementType)
          && parse(expr) != null) {
        return expr
      }
    }
    return null
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftLiteralExpression) {
    val number = parse(target)
    if (number != null) {
      editor.document.replaceString(target.textRange.startOffset, target.textRange.endOffset, format(number))
    }
    else {
      // Reached only if the parse check in findTargetElement no longer holds; the document is then
      // left unchanged.
      OCLog.LOG.error("should not be available")
    }
  }

  private fun format(number: Long): CharSequence {
    val sign = if (number < 0) "-" else ""
    // E.g. -31 with prefix 0b and radix 2 gives -0b11111; the decimal subclass passes an empty
    // prefix.
    return "$sign$prefix${abs(number).toString(radix)}"
  }

  private fun parse(target: SwiftLiteralExpression): Long? {
    try {
      // Underscore separators are dropped first, so 0x1_F parses to 31; text beyond the Long range
      // throws and yields null, which hides the action.
      val prepared = target.text.replace("_", "")
      return when {
        prepared.startsWith("-0x") -> -prepared.substring(3).toLong(16)
        prepared.startsWith("0x") -> prepared.substring(2).toLong(16)
        prepared.startsWith("-0o") -> -prepared.substring(3).toLong(8)
        prepared.startsWith("0o") -> prepared.substring(2).toLong(8)
        prepared.startsWith("-0b") -> -prepared.substring(3).toLong(2)
        prepared.startsWith("0b") -> prepared.substring(2).toLong(2)
        prepared.startsWith("-") -> -prepared.substring(1).toLong()
        else -> prepared.toLong()
      }
    }
    catch (e: NumberFormatException) {
      return null
    }
  }
}
