/*
 * Renames one selector part of a Swift name in place: either its base name or a single argument
 * label, not the whole reference text. Each constructor records the token at the caret as context.
 * getNameIdentifier, getRangeToRename and collectRefs all rely on getSelectorPartRange, which uses
 * the fake element's index to pick the part. collectRefs wraps every usage it finds in a new
 * reference whose range covers only that part. Usages where no part can be found are dropped.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer
import com.jetbrains.swift.psi.SwiftArgumentName
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression

class OCSwiftNameRenamer : MemberInplaceRenamer {
  /**
   * Holds the caret token when the renamer was built, or null. It is used to prefer the exact spot
   * where the rename was invoked.
   */
  private val context: PsiElement?

  constructor(elementToRename: OCSwiftNameFakePsiElement, editor: Editor, initialName: String?, oldName: String?) : super(elementToRename, null, editor, initialName, oldName) {
    context = myEditor.swiftNameElementAtCaret(myProject)
  }

  constructor(elementToRename: OCSwiftNameFakePsiElement, editor: Editor) : super(elementToRename, elementToRename, editor) {
    context = myEditor.swiftNameElementAtCaret(myProject)
  }

  /**
   * This cast holds because both constructors accept only OCSwiftNameFakePsiElement.
   */
  private val swiftNameElement: OCSwiftNameFakePsiElement
    get() = myElementToRename as OCSwiftNameFakePsiElement

  override fun createInplaceRenamerToRestart(variable: PsiNamedElement, editor: Editor, initialName: String?): VariableInplaceRenamer {
    // The restarted renamer keeps the first session's old name instead of taking the current text.
    return OCSwiftNameRenamer(swiftNameElement, editor, initialName, myOldName)
  }

  override fun getNameIdentifier(): PsiElement? {
    // If the refactoring was triggered from an argument label, use it.
    if (context?.parent is SwiftArgumentName) return context

    // Otherwise prefer the definition from which the refactoring was invoked
    if (swiftNameElement.nameIdentifier.parent == context) return context

    return super.getNameIdentifier()
  }

  override fun getRangeToRename(element: PsiElement): TextRange {
    return getSelectorPartRange(element) ?: super.getRangeToRename(element)
  }

  override fun collectRefs(referencesSearchScope: SearchScope): Collection<PsiReference> {
    val result = mutableListOf<PsiReference>()
    // If a usage sits directly inside a call, the reference is rebased onto the call expression so
    // that its argument labels can be reached.
    ReferencesSearch.search(swiftNameElement, referencesSearchScope, false).forEach { reference ->
      val referenceExpression = reference.element.parent as? SwiftCallExpression ?: reference.element

      getSelectorPartRange(referenceExpression)?.let { range ->
        result.add(object: PsiReferenceBase<PsiElement>(referenceExpression) {
          override fun resolve() = reference.resolve()
          override fun getVariants() = reference.variants
          override fun getRangeInElement() = range
        })
      }
    }
    return result
  }

  private fun getSelectorPartRange(element: PsiElement): TextRange? {
    val target = swiftNameElement.nameIdentifier
    // When the rename started on the definition token itself, that token becomes the range. For
    // example, context at 100..105 gives 0..5.
    if (target.parent == context && element == context) {
      return target.textRange.shiftLeft(context!!.textRange.startOffset)
    }

    // Name takes the reference's name element, or the invoked expression's name element for calls.
    // Parameter takes the label at parameterIndex. getOrNull yields null for an index that is out
    // of range, so that usage is skipped.
    val selectorPart = when (val nameIndex = swiftNameElement.index) {
      is SwiftNameIndex.Name -> {
        (when (element) {
          is SwiftCallExpression -> element.invokedExpression ?: element
          else -> element
        } as? SwiftReferenceElement<*>)?.nameElement
      }
      is SwiftNameIndex.Parameter -> {
        val parameterIndex = nameIndex.parameterIndex
        when (element) {
          is SwiftCallExpression -> element.argumentList?.argumentList?.getOrNull(parameterIndex)?.nameIdentifier
          is SwiftReferenceExpression -> element.argumentLabelList.getOrNull(parameterIndex)?.nameElement
          else -> null
        }
      }
    }
    // The range is made relative to the element. For example, an element starting at 200 with a
    // label at 210..213 gives 10..13.
    return selectorPart?.textRange?.shiftLeft(element.textRange.startOffset)
  }
}
