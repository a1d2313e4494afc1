// Stand-in for the IDE platform: Kotlin helpers over PSI trees (parents, siblings, contexts, element types).
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import kotlin.reflect.KClass

/** The element's parents, up to its file; with the element first when withSelf. */
fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> {
  val start = if (withSelf) this else (if (this is PsiFile) null else parent)
  return generateSequence(start) { if (it is PsiFile) null else it.parent }
}

val PsiElement.parents: Sequence<PsiElement>
  get() = parents(false)

val PsiElement.parentsWithSelf: Sequence<PsiElement>
  get() = parents(true)

fun PsiElement.siblings(forward: Boolean = true, withSelf: Boolean = true): Sequence<PsiElement> {
  val start = if (withSelf) this else (if (forward) nextSibling else prevSibling)
  return generateSequence(start) { if (forward) it.nextSibling else it.prevSibling }
}

/** The type of the element's node; null for no element or an element without a node. */
val PsiElement?.elementType: IElementType?
  get() = this?.node?.elementType

fun PsiElement.isAncestor(element: PsiElement, strict: Boolean = false): Boolean =
  PsiTreeUtil.isAncestor(this, element, strict)

inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, !withSelf)

fun <T : PsiElement> PsiElement.parentOfTypes(vararg classes: KClass<out T>, withSelf: Boolean = false): T? {
  val start = if (withSelf) this else parent
  @Suppress("UNCHECKED_CAST")
  return start?.parents(true)?.firstOrNull { e -> classes.any { it.isInstance(e) } } as T?
}

inline fun <reified T : PsiElement> PsiElement.contextOfType(): T? =
  PsiTreeUtil.getContextOfType(this, T::class.java, true)

fun <T : PsiElement> PsiElement.contextOfType(vararg classes: KClass<out T>): T? {
  var e: PsiElement? = context
  while (e != null) {
    if (classes.any { it.isInstance(e) }) {
      @Suppress("UNCHECKED_CAST")
      return e as T
    }
    e = e.context
  }
  return null
}

/** The parents of the given class, innermost first (the element itself first when withSelf and it is one). */
inline fun <reified T : PsiElement> PsiElement.parentsOfType(withSelf: Boolean = true): Sequence<T> =
  parents(withSelf).filterIsInstance<T>()

inline fun <reified T : PsiElement> PsiElement.getParentOfType(strict: Boolean): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, strict)

inline fun <reified T : PsiElement> PsiElement.findParentOfType(strict: Boolean = true): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, strict)

/** The elements that contain the offset, from the leaf up to the file, each with the offset inside it. */
fun com.intellij.psi.PsiFile.elementsAtOffsetUp(offset: Int): Iterator<Pair<PsiElement, Int>> {
  val leaf = findElementAt(offset) ?: return emptyList<Pair<PsiElement, Int>>().iterator()
  return generateSequence(leaf) { if (it is com.intellij.psi.PsiFile) null else it.parent }
    .map { it to offset - it.textRange.startOffset }
    .iterator()
}
