package com.jetbrains.swift.psi

import com.intellij.psi.PsiElement

/**
 * A recursive visitor that can stop the whole walk at once: an override calls [exit] with the
 * result, and [doRun] returns it. When the walk ends without an exit, [doRun] returns the default.
 */
abstract class SwiftRecursiveVisitorWithEarlyExit<T> : SwiftRecursiveVisitor() {
  private class EarlyExit : RuntimeException(null, null, false, false)

  private var result: T? = null
  private var exited = false

  /**
   * Ends the walk started by [doRun]; [value] becomes its result.
   */
  fun exit(value: T): Nothing {
    result = value
    exited = true
    throw EarlyExit()
  }

  /**
   * Walks [element] and its subtree; null when no override called [exit].
   */
  fun doRun(element: PsiElement): T? {
    result = null
    exited = false
    try {
      element.accept(this)
    }
    catch (e: EarlyExit) {
      // the walk was ended by exit(); result holds its value
    }
    return result
  }

  /**
   * Walks the children of [element] and their subtrees, but not [element] itself; [default] when
   * no override called [exit].
   */
  fun doRunOnChildren(element: PsiElement, default: T): T {
    result = null
    exited = false
    try {
      element.acceptChildren(this)
    }
    catch (e: EarlyExit) {
      // the walk was ended by exit(); result holds its value
    }
    @Suppress("UNCHECKED_CAST")
    return if (exited) result as T else default
  }

  /**
   * Walks [element] and its subtree; [default] when no override called [exit].
   */
  fun doRun(element: PsiElement, default: T): T {
    val value = doRun(element)
    @Suppress("UNCHECKED_CAST")
    return if (exited) value as T else default
  }
}
