package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/**
 * The Swift name written in an NS_SWIFT_NAME macro argument (`foo(bar:baz:)`) or a swift_name attribute's parameters
 * (`("foo(bar:baz:)")`): the ranges of its base name and of each argument label, relative to [element].
 */
class OCSwiftNameElementHolder private constructor(
  private val element: PsiElement,
  private val nameRange: TextRange,
  private val labelRanges: List<TextRange>
) {
  companion object {
    private const val GETTER_PREFIX = "getter:"
    private const val SETTER_PREFIX = "setter:"

    /** Null when there is no element or its text holds no Swift name. */
    fun create(element: PsiElement?): OCSwiftNameElementHolder? {
      element ?: return null
      val text = element.text ?: return null
      // in attribute parameters the name is the string literal's content, in a macro argument the whole text
      val quote = text.indexOf('"')
      val start = if (quote >= 0) quote + 1 else 0
      val end = if (quote >= 0) text.indexOf('"', start).takeIf { it >= 0 } ?: return null else text.length
      val name = text.substring(start, end)
      val open = name.indexOf('(')
      val base = if (open >= 0) name.substring(0, open) else name
      // the accessor prefix and the context (`Type.`) are no part of the base name
      var baseStart = listOf(GETTER_PREFIX, SETTER_PREFIX).firstOrNull { base.startsWith(it) }?.length ?: 0
      baseStart = maxOf(baseStart, base.lastIndexOf('.') + 1)
      if (baseStart >= base.length) return null
      val nameRange = TextRange(start + baseStart, start + base.length)
      val labels = mutableListOf<TextRange>()
      if (open >= 0 && name.endsWith(")")) {
        var labelStart = open + 1
        for (i in labelStart until name.length - 1) {
          if (name[i] == ':') {
            labels += TextRange(start + labelStart, start + i)
            labelStart = i + 1
          }
        }
      }
      return OCSwiftNameElementHolder(element, nameRange, labels)
    }
  }

  private fun range(index: SwiftNameIndex): TextRange? = when (index) {
    SwiftNameIndex.Name -> nameRange
    is SwiftNameIndex.Parameter -> labelRanges.getOrNull(index.parameterIndex)
  }

  /** The part of the name the index stands for, or null when the name has no such argument. */
  fun getIdentifier(index: SwiftNameIndex): PsiElement? = range(index)?.let { OCSwiftNamePartFakeElement(element, it) }

  /** The index of the part at the offset in the file (its end included), or null when the offset is on no part. */
  fun getIndex(offset: Int): SwiftNameIndex? {
    val inElement = offset - element.textRange.startOffset
    if (nameRange.containsOffset(inElement)) return SwiftNameIndex.Name
    val label = labelRanges.indexOfFirst { it.containsOffset(inElement) }
    return if (label >= 0) SwiftNameIndex.Parameter(label) else null
  }
}
