// Stand-in for the C-family engine: the base of the documentation providers. Quick documentation of an element is the
// subclass's definition part (quickDocContent) followed by its documentation comments (addDocForElement: by default the
// comments just before the element, stripped of their comment marks); the navigation hint is the short definition.
package com.jetbrains.cidr.lang.documentation

import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace

abstract class CidrDocumentationProvider : DocumentationProvider {
  /** Whether documentation is asked through documentation targets instead; the host asks the providers. */
  protected open val isNewApi: Boolean
    get() = false

  protected open fun quickDocContent(element: PsiElement, originalElement: PsiElement?, fullDoc: Boolean): String? = null

  /** The comments right before the element (nothing but white space between), in order. */
  protected open fun findCommentsFor(element: PsiElement?): List<PsiComment> {
    val result = ArrayList<PsiComment>()
    var prev = element?.prevSibling
    while (prev is PsiComment || prev is PsiWhiteSpace) {
      if (prev is PsiComment) result.add(0, prev)
      prev = prev.prevSibling
    }
    return result
  }

  protected open fun stripCommentBegin(text: String): String = text

  protected open fun addDocForElement(element: PsiElement, answer: StringBuilder) {
    val comments = findCommentsFor(element)
    if (comments.isNotEmpty()) answer.append(comments.joinToString("<br>") { stripCommentBegin(it.text).trim() })
  }

  open fun generateDocInner(element: PsiElement?, originalElement: PsiElement?): String? {
    if (element == null) return null
    val definition = quickDocContent(element, originalElement, true) ?: return null
    val answer = StringBuilder(definition)
    addDocForElement(element, answer)
    return answer.toString()
  }

  open fun getQuickNavigateInfoInner(element: PsiElement?, originalElement: PsiElement?): String? =
    element?.let { quickDocContent(it, originalElement, false) }

  override fun getDocumentationElementForLookupItem(psiManager: com.intellij.psi.PsiManager?, `object`: Any?, element: PsiElement?): PsiElement? = null

  protected fun String.wrapDocInHtml(): String = "<html><body>$this</body></html>"
}
