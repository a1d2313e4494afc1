/*
 * Helpers that search the Swift PSI of a package manifest with IntelliJ element patterns. findAll
 * collects every match under a root, and findFirst returns the first match reported through the
 * early-exit visitor. findName and findNames run these searches with the TARGET_NAME or
 * PRODUCT_NAME patterns and turn each hit into its value text through ElementManipulators.
 * withName narrows any pattern to one name. findTargetsArray and findProductsArray find the array
 * literal passed as the "targets" or "products" argument.
 */
package com.jetbrains.swift.swiftpm.codeinsight.manifest

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.intellij.util.SmartList
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftRecursiveVisitorWithEarlyExit
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.PRODUCT_NAME
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_NAME

object SwiftPackageManagerManifestPsi {

  /**
   * The root itself is tested too, and matches come back in visit order; recursion continues below
   * a match, so nested matches are also collected.
   */
  fun findAll(rootElement: PsiElement, pattern: ElementPattern<out PsiElement>): List<PsiElement> {
    val result = SmartList<PsiElement>()
    val visitor = object : SwiftRecursiveVisitor() {

      override fun visitElement(element: PsiElement) {
        if (pattern.accepts(element)) {
          result.add(element)
        }
        super.visitElement(element)
      }
    }
    rootElement.accept(visitor)
    return result
  }

  /**
   * Returns null when no element in the receiver's subtree, the receiver included, is accepted.
   */
  fun PsiElement.findFirst(pattern: ElementPattern<out PsiElement>): PsiElement? {
    val visitor = object : SwiftRecursiveVisitorWithEarlyExit<PsiElement>() {

      override fun visitElement(element: PsiElement) {
        if (pattern.accepts(element)) {
          exit(element)
        }
        super.visitElement(element)
      }
    }
    return visitor.doRun(this)
  }

  fun findName(targetOrProductCall: SwiftCallExpression): String? {
    val pattern = StandardPatterns.or(
      TARGET_NAME,
      PRODUCT_NAME
    )
    // Only the first target or product name in visit order is used; if none is found, the result
    // is null.
    val nameElement = targetOrProductCall.findFirst(pattern) ?: return null
    return ElementManipulators.getValueText(nameElement)
  }

  fun findNames(targetsOrProductsArray: SwiftArrayDictionaryExpression): List<String> {
    val pattern = StandardPatterns.or(
      TARGET_NAME,
      PRODUCT_NAME
    )
    return findAll(targetsOrProductsArray, pattern).map {
      ElementManipulators.getValueText(it)
    }
  }

  /**
   * The match compares value text rather than raw text, and the condition's label carries the
   * name, e.g. "name == Core", for debugging.
   */
  fun withName(name: String, pattern: ElementPattern<out PsiElement>): ElementPattern<out PsiElement> =
    StandardPatterns.and(
      pattern,
      PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("name == $name") {
        override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean =
          name == ElementManipulators.getValueText(element)
      })
    )

  fun findTargetsArray(element: PsiElement): SwiftArrayDictionaryExpression? {
    // The outermost enclosing argument is used, so an element nested deep inside a call still
    // resolves to the top-level "targets" argument, whose last child should be the array.
    val topmostParentOfType = PsiTreeUtil.getTopmostParentOfType(element, SwiftArgument::class.java)
    if (topmostParentOfType != null && topmostParentOfType.name == "targets") {
      return topmostParentOfType.lastChild as? SwiftArrayDictionaryExpression
    }

    // From the "products" argument, walk forward through the siblings to the "targets" argument
    val targetsArgument =
      PsiTreeUtil.getTopmostParentOfType(element, SwiftArgument::class.java)
        ?.takeIf { it.name == "products" }
        ?.let {
          // Starts at the "products" argument and follows nextSibling, which also reaches commas
          // and whitespace; the safe cast skips unnamed siblings, and if no "targets" follows, arg
          // ends as null.
          var arg: PsiElement? = it
          while (arg != null) {
            if ((arg as? PsiNamedElement)?.name == "targets") {
              break
            }
            arg = arg.nextSibling
          }
          arg
        }
    return targetsArgument?.lastChild as? SwiftArrayDictionaryExpression
  }

  /**
   * Expects the file's first initializer to hold a call such as the package constructor; any
   * mismatch along the chain yields null.
   */
  fun findProductsArray(file: PsiFile): SwiftArrayDictionaryExpression? =
    PsiTreeUtil.findChildOfType(file, SwiftInitializer::class.java)
      ?.expression
      ?.let { it as? SwiftCallExpression }
      ?.argumentList
      ?.argumentList
      ?.find { it.name == "products" }
      ?.lastChild as? SwiftArrayDictionaryExpression

  enum class ReferenceSearchScope {
    SELF,
    FILE,
    PROJECT
  }
}
