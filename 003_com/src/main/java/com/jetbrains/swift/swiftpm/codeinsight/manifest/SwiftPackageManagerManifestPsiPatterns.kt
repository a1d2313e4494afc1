/*
 * Builds IntelliJ PSI patterns that recognize string literals in Swift Package Manager manifests
 * by where they sit: as a named argument of a resolved package, target or product call, or as an
 * element of an array passed as an argument. Every pattern starts from STRING, which requires a
 * non-interpolated literal in a file the workspace reports as a manifest. anyTargetKind and
 * anyProductKind expand one argument pattern over several factory names and join the results with
 * or, so a match on any single kind is enough.
 */
package com.jetbrains.swift.swiftpm.codeinsight.manifest

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.or
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lang.SwiftPsiPatterns
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.swiftpm.SwiftPackageManagerCommonClassNames.PackageDependency
import com.jetbrains.swift.swiftpm.SwiftPackageManagerCommonClassNames.Product
import com.jetbrains.swift.swiftpm.SwiftPackageManagerCommonClassNames.Target
import com.jetbrains.swift.swiftpm.SwiftPackageManagerCommonClassNames.TargetDependency
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

object SwiftPackageManagerManifestPsiPatterns {

  // Must be initialized before the product patterns below that iterate over it
  private val productKinds = arrayOf("library", "executable")

  /**
   * Matches a literal expression with a SwiftString child that has no interpolation, so the text
   * can be read as a fixed value.
   */
  private val STRING: PsiElementPattern.Capture<out PsiElement> =
    any(SwiftLiteralExpression::class.java).withChild(
      psiElement(SwiftString::class.java).with(object : PatternCondition<SwiftString>("no interpolation") {
        override fun accepts(psiElement: SwiftString, context: ProcessingContext?): Boolean = !psiElement.isInterpolation
      })
    )

  /**
   * Both grandparent conditions must hold, so the literal must be an element of an array that is
   * itself a direct argument list item.
   */
  private val STRING_IN_ARGUMENT_LIST: PsiElementPattern.Capture<out PsiElement> =
    STRING.withParent(psiElement(SwiftParserTypes.ARRAY_DICTIONARY_EXPRESSION))
      .withSuperParent(2, psiElement(SwiftParserTypes.ARGUMENT_LIST_ITEM))

  val PACKAGE_DEPENDENCY_URL: ElementPattern<out PsiElement> = stringInArgument(PackageDependency, "package", "url")

  /**
   * The second grandparent condition ties that argument item to the "dependencies" argument of any
   * target kind, plugin included.
   */
  val TARGET_DEPENDENCY: PsiElementPattern.Capture<out PsiElement> =
    STRING_IN_ARGUMENT_LIST.withSuperParent(2, anyTargetKind(true) {
      SwiftPsiPatterns.argumentResolvesTo(Target, it, "dependencies")
    })
  val TARGET_DEPENDENCY_BY_NAME: ElementPattern<out PsiElement> = stringInArgument(TargetDependency, "byName", "name")
  val TARGET_DEPENDENCY_ON_TARGET: ElementPattern<out PsiElement> = stringInArgument(TargetDependency, "target", "name")

  val TARGET_DEPENDENCY_ON_PRODUCT: ElementPattern<out PsiElement> = stringInArgument(TargetDependency, "product", "name")
  val TARGET_DEPENDENCY_ON_PRODUCT_PACKAGE: ElementPattern<out PsiElement> = stringInArgument(TargetDependency, "product", "package")

  /**
   * Uses the plugin-free list of kinds, so a "plugins" array on a plugin target is not matched
   * here.
   */
  val TARGET_PLUGIN: PsiElementPattern.Capture<out PsiElement> =
    STRING_IN_ARGUMENT_LIST.withSuperParent(2, anyTargetKind(false) {
      SwiftPsiPatterns.argumentResolvesTo(Target, it, "plugins")
    })

  /**
   * Plugin names are left out here and handled by PLUGIN_TARGET_NAME, while TARGET_PATH below
   * includes plugins.
   */
  val TARGET_NAME: ElementPattern<out PsiElement> = anyTargetKind(false) { stringInArgument(Target, it, "name") }
  val TARGET_PATH: ElementPattern<out PsiElement> = anyTargetKind(true) { stringInArgument(Target, it, "path") }

  val PLUGIN_TARGET_NAME: ElementPattern<out PsiElement> = stringInArgument(Target, "plugin", "name")
  val PRODUCT_TARGET: PsiElementPattern.Capture<out PsiElement> =
    STRING_IN_ARGUMENT_LIST.withSuperParent(2, anyProductKind {
      SwiftPsiPatterns.argumentResolvesTo(Product, it, "targets")
    })

  val PRODUCT_NAME: ElementPattern<out PsiElement> = anyProductKind { stringInArgument(Product, it, "name") }
  val PLUGIN_PRODUCT_NAME: ElementPattern<out PsiElement> = stringInArgument(Product, "plugin", "name")

  /**
   * Matches the string content token whose grandparent satisfies the receiver pattern, so it
   * applies to text inside the quotes rather than the whole literal.
   */
  fun ElementPattern<out PsiElement>.withinQuotes(): ElementPattern<out PsiElement> =
    psiElement(SwiftParserTypes.ISTRING_CONTENT).withSuperParent(2, this)

  /**
   * With withPlugins true this joins five names; with false, four. The null entry is dropped by
   * listOfNotNull.
   */
  private fun <T> anyTargetKind(withPlugins: Boolean = false, patternBlock: (String) -> ElementPattern<T>): ElementPattern<T> =
    or(*listOfNotNull("target", "executableTarget",
                      "testTarget", "systemLibrary",
                      if (withPlugins) "plugin" else null)
      .map { patternBlock(it) }
      .toTypedArray())

  /**
   * Reads productKinds, which is why that array is declared above the patterns that call this.
   */
  private fun <T> anyProductKind(patternBlock: (String) -> ElementPattern<T>): ElementPattern<T> =
    or(*productKinds.map { patternBlock(it) }.toTypedArray())

  private fun any(clazz: Class<out PsiElement> = PsiElement::class.java): PsiElementPattern.Capture<out PsiElement> =
    psiElement(clazz).with(object : PatternCondition<PsiElement>("in manifest file") {
      override fun accepts(psiElement: PsiElement, context: ProcessingContext?): Boolean {
        // originalFile is used so that a non-physical copy of the file is checked through the file
        // it came from; with no virtual file the element never counts as in a manifest.
        val virtualFile = psiElement.containingFile.originalFile.virtualFile ?: return false
        return SwiftPackageManagerWorkspace.getInstance(psiElement.project).isManifest(virtualFile)
      }
    })

  /**
   * Unlike the array-based patterns, the literal itself must be the direct child of the resolved
   * argument.
   */
  fun stringInArgument(className: QualifiedName, symbolName: String, argumentName: String): ElementPattern<out PsiElement> {
    return STRING.withParent(SwiftPsiPatterns.argumentResolvesTo(className, symbolName, argumentName))
  }

  /**
   * Matches an array element whose fourth ancestor is a call whose callee name equals methodName,
   * for example "brew" or "apt".
   */
  fun systemPackageProvider(methodName: String): PsiElementPattern.Capture<out PsiElement> =
    STRING_IN_ARGUMENT_LIST.withSuperParent(4, psiElement(SwiftCallExpression::class.java).with(
      object : PatternCondition<SwiftCallExpression>("SystemPackageProvider.(brew|apt)") {
        override fun accepts(expression: SwiftCallExpression, context: ProcessingContext?): Boolean {
          // An invoked expression that is not a reference, or has no name element, fails the
          // check.
          return (expression.invokedExpression as? SwiftReferenceElement<*>)?.nameElement?.text == methodName
        }
      }))

}
