/*
 * Wraps one completion item as a lookup element. Its lookup string and displayed text both come
 * from the item's description, its type text from the item's type name, and insertion goes to a
 * shared insert-handler object. For function and subscript items, rendering drops each argument
 * name whose matching external name is empty, using the item's substructure offsets into the
 * description. The tail marker is chosen once, when the companion initializes.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.swift.sourcekitd.Completion
import org.jetbrains.annotations.NonNls

class SourceKitCompletionLookupElement(
  val parameters: SwiftSourceKitCompletionContributor.RequestParameters,
  val item: Completion.CompletionItem,
  private val customAutoCompletionPolicy: AutoCompletionPolicy?
) : SwiftLookupElement<Completion.CompletionItem>(item) {

  companion object {
    @NonNls
    private val TAIL: String

    /**
     * The tail is non-empty only in internal runs that are not unit tests.
     */
    init {
      val app = ApplicationManager.getApplication()
      if (app.isInternal && !app.isUnitTestMode) {
        TAIL = " - SK"
      } else {
        TAIL = ""
      }
    }
  }

  /**
   * Computed once at construction, so every getLookupString call returns the same string.
   */
  private val lookup: String = this.item.description.withoutOptionalChaining()

  override fun getLookupString(): String {
    return lookup
  }

  override fun getInsertHandler(): SwiftSourceKitCompletionInsertHandler {
    return SwiftSourceKitCompletionInsertHandler
  }

  override fun renderElementForCache(presentation: LookupElementPresentation) {
    val description: String = this.item.description
    // Argument names are stripped before the other transformation, because the substructure
    // offsets index into the untouched description.
    presentation.itemText = description.withoutInternalArgumentNames().withoutOptionalChaining()
    presentation.setIcon(this.item.icon())
    presentation.typeText = replacedVoid(this.item.typeName)
    presentation.tailText = TAIL
  }

  override fun getAutoCompletionPolicy(): AutoCompletionPolicy {
    return customAutoCompletionPolicy ?: super.getAutoCompletionPolicy()
  }

  private fun String.withoutInternalArgumentNames(): String {
    // Whenever names cannot be matched one-to-one with external names, the text is returned
    // unchanged.
    if (!item.isFunction && !item.isSubscript) return this
    if (!item.hasSubstructure()) return this
    val nameStartOffsetAndLengthPairs = item.substructure.substructureList
    if (nameStartOffsetAndLengthPairs.isEmpty()) return this
    if (nameStartOffsetAndLengthPairs.any { !it.hasNameOffset() || !it.hasNameLength() }) return this
    val externalNames = SwiftSourceKitItemArgumentsExtractor(item).allExternalNames
    // Pairing is by position, so a count mismatch would pair names with the wrong arguments.
    if (externalNames.size != nameStartOffsetAndLengthPairs.size) return this

    val stringBuilder = StringBuilder(this)

    // Walking backward means each removal leaves earlier offsets valid; removing at offset 20
    // first does not shift a name at offset 8.
    for ((subStructure, externalName) in nameStartOffsetAndLengthPairs.zip(externalNames).reversed()) {
      // Only arguments with an empty external name have their name removed from the display.
      if (externalName.isNotEmpty()) continue
      stringBuilder.removeExtraArgumentName(
        nameOffset = subStructure.nameOffset.toInt(),
        nameLength = subStructure.nameLength.toInt()
      )
    }

    return stringBuilder.toString()
  }

  // Removes the name together with the whitespace that follows it
  private fun StringBuilder.removeExtraArgumentName(nameOffset: Int, nameLength: Int) {
    var replaceEndOffset = nameOffset + nameLength
    // For example, name offset 4 and length 1 followed by one space gives end 6, so range 4 until
    // 6 is removed.
    while (this[replaceEndOffset].isWhitespace()) replaceEndOffset += 1
    replace(nameOffset, replaceEndOffset, "")
  }

}
