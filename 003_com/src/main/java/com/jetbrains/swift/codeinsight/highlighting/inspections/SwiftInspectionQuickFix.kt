/*
 * Base for quick fixes that act on a Swift PSI element of a given class. applyFix finds the target
 * from the problem's element, first through the overridable custom lookup and then through the
 * nearest enclosing element of that class, and passes it to invoke. The family name is resolved
 * once from the bundle key and arguments at construction.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftPsiElement
import org.jetbrains.annotations.PropertyKey

abstract class SwiftInspectionQuickFix<T : SwiftPsiElement>(private val clazz: Class<T>,
                                                            @PropertyKey(resourceBundle = "messages.SwiftBundle") textKey: String,
                                                            vararg textArguments: String) : LocalQuickFix {
  @IntentionFamilyName private val familyName: String = SwiftBundle.message(textKey, *textArguments)

  override fun getFamilyName(): String = familyName

  protected fun findTarget(element: PsiElement?): T? {
    // getNonStrictParentOfType includes the element itself, so an element already of class T is
    // its own target.
    val candidate = findCustomTarget(element) ?: PsiTreeUtil.getNonStrictParentOfType(element, clazz)
    if (candidate == null) {
      // A missing target is logged as an error, not thrown; applyFix then returns without calling
      // invoke.
      OCLog.LOG.error("Could not find ${clazz.simpleName}: ${element?.text}")
    }
    return candidate
  }

  /**
   * Override to provide a custom implementation for finding the target element.
   */
  protected open fun findCustomTarget(element: PsiElement?): T? = null

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // Asserts that a write action is held before any lookup or edit takes place.
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    val target = findTarget(descriptor.psiElement) ?: return
    invoke(target)
  }

  protected abstract fun invoke(target: T)

  override fun toString(): String = "${javaClass.simpleName} $familyName"
}
