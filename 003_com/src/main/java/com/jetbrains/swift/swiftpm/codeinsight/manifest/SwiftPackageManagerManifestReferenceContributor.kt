/*
 * Adds references to string literals in a Swift package manifest, so that target and product
 * names, target paths, dependency URLs and package names lead to their declarations, files or
 * directories. The contributor pairs each manifest pattern with a provider. The provider wraps the
 * literal's value text range in a reference, and that reference's resolve() does the lookup. Name
 * lookups search the current manifest's targets array; for product and plugin dependencies they
 * can also fall back to other packages' products held in the workspace state. URL and package-name
 * lookups go through the workspace's swiftPackageProject dependencies.
 */
package com.jetbrains.swift.swiftpm.codeinsight.manifest

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.ElementManipulators.getValueText
import com.intellij.psi.ElementManipulators.getValueTextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet
import com.intellij.util.IncorrectOperationException
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftParserTypes.ISTRING_CONTENT
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsi.ReferenceSearchScope
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsi.findFirst
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsi.findTargetsArray
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsi.withName
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.PACKAGE_DEPENDENCY_URL
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.PLUGIN_PRODUCT_NAME
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.PLUGIN_TARGET_NAME
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.PRODUCT_NAME
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.PRODUCT_TARGET
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_DEPENDENCY
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_DEPENDENCY_BY_NAME
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_DEPENDENCY_ON_PRODUCT
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_DEPENDENCY_ON_PRODUCT_PACKAGE
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_DEPENDENCY_ON_TARGET
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_NAME
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_PATH
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_PLUGIN

class SwiftPackageManagerManifestReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.run {
      // Declared target and plugin target names use SELF, so each literal resolves to its own
      // content and can act as the declaration that other references point at.
      registerReferenceProvider(StandardPatterns.or(TARGET_NAME, PLUGIN_TARGET_NAME),
                                TargetOrProductReferenceProvider(ReferenceSearchScope.SELF))
      // PROJECT scope first looks for a target in this manifest, then falls back to products
      // declared by other packages in the workspace.
      registerReferenceProvider(TARGET_DEPENDENCY_ON_PRODUCT, TargetOrProductReferenceProvider(ReferenceSearchScope.PROJECT))
      // FILE scope resolves only against targets in the same manifest; if no target matches, the
      // reference stays unresolved.
      registerReferenceProvider(StandardPatterns.or(TARGET_DEPENDENCY, TARGET_DEPENDENCY_BY_NAME, TARGET_DEPENDENCY_ON_TARGET),
                                TargetOrProductReferenceProvider(ReferenceSearchScope.FILE))
      // isPlugin switches both lookups to the plugin name patterns, PLUGIN_TARGET_NAME and
      // PLUGIN_PRODUCT_NAME.
      registerReferenceProvider(TARGET_PLUGIN, TargetOrProductReferenceProvider(ReferenceSearchScope.PROJECT, isPlugin = true))
      // Target paths get file-system references instead of name lookups.
      registerReferenceProvider(TARGET_PATH, PathReferenceProvider)
      registerReferenceProvider(PRODUCT_TARGET, TargetOrProductReferenceProvider(ReferenceSearchScope.FILE))
      registerReferenceProvider(PRODUCT_NAME, TargetOrProductReferenceProvider(ReferenceSearchScope.SELF))
      registerReferenceProvider(PACKAGE_DEPENDENCY_URL, PackageDependencyReferenceProvider)
      registerReferenceProvider(TARGET_DEPENDENCY_ON_PRODUCT_PACKAGE, PackageReferenceProvider)
    }
  }

  // byName(name: targetOrProduct), in "targets" list and in targetDependency(byName: targetOrProduct)
  private class TargetOrProductReferenceProvider(val searchScope: ReferenceSearchScope,
                                                 val isPlugin: Boolean = false) : SwiftPackageManifestPsiReferenceProvider() {
    /**
     * Only SwiftLiteralExpression elements get a reference; any other matched element gets none.
     */
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<out PsiReference> {
      return when (element) {
        is SwiftLiteralExpression -> arrayOf(TargetOrProductReference(searchScope, isPlugin, element, getValueTextRange(element)))
        else -> PsiReference.EMPTY_ARRAY
      }
    }

    private class TargetOrProductReference(val searchScope: ReferenceSearchScope,
                                           val isPlugin: Boolean,
                                           element: SwiftLiteralExpression, rangeInElement: TextRange) :
      PsiReferenceBase<SwiftLiteralExpression>(element, rangeInElement) {

      // named stand-in for the string content of a manifest literal
      private class TargetVirtualPsiElement(val nameElement: PsiElement) : FakePsiElement() {
        /**
         * The name is the value text of the content element, so rename and find usages see the
         * bare name.
         */
        override fun getName(): String = getValueText(nameElement)
        override fun getNavigationElement(): PsiElement = nameElement
        override fun getParent(): PsiElement = nameElement.parent
        /**
         * Equality and hash depend only on nameElement, so wrappers created by separate resolve()
         * calls for the same content compare equal.
         */
        override fun equals(other: Any?): Boolean = other is TargetVirtualPsiElement && nameElement == other.nameElement
        override fun hashCode(): Int = nameElement.hashCode()
      }

      /**
       * Wraps the first ISTRING_CONTENT child of the literal's string; returns null when the
       * literal has no string or that string has no content child.
       */
      private fun fromLiteral(element: SwiftLiteralExpression): TargetVirtualPsiElement? {
        return element.string?.let { SwiftPsiUtil.children(it, ISTRING_CONTENT) }?.firstOrNull()?.let(::TargetVirtualPsiElement)
      }

      /**
       * Each call creates a new TargetVirtualPsiElement wrapper and does not cache it.
       */
      override fun resolve(): PsiElement? {
        if (searchScope == ReferenceSearchScope.SELF) {
          return fromLiteral(element) // references itself
        }

        // The lookup key is the literal's value text, for example "Core" for a dependency written
        // as "Core".
        val targetOrProductName = getValueText(element)
        // Without a targets array the method returns null, so the PROJECT fallback to other
        // packages is never reached.
        val targetsArray = findTargetsArray(element) ?: return null
        // first, check for targets in current manifest file
        var nameElement = targetsArray.findFirst(withName(targetOrProductName,
                                                          if (isPlugin) PLUGIN_TARGET_NAME else TARGET_NAME)) as SwiftLiteralExpression?
        if (nameElement == null) {
          // PROJECT lookup chain: product name to a key in packageProducts, that key to a manifest
          // File, then to a VirtualFile, a PSI file, its products array, and finally the product
          // literal with the same name. A null at any step leaves nameElement null.
          if (searchScope == ReferenceSearchScope.PROJECT) {
            // then, search for products from all other packages in the project
            nameElement = SwiftPackageManagerWorkspace.getInstance(element.project).state?.let { state ->
              state.packageProducts[targetOrProductName]
              ?.let { state.manifests[it] }
              ?.let { VfsUtil.findFileByIoFile(it, false) }
              ?.let(PsiManager.getInstance(element.project)::findFile)
              ?.let(SwiftPackageManagerManifestPsi::findProductsArray)
              ?.findFirst(withName(targetOrProductName,
                                   if (isPlugin) PLUGIN_PRODUCT_NAME else PRODUCT_NAME)) as SwiftLiteralExpression?
            }
          }
        }
        // The result is the string content of the matched literal, not the literal itself, so
        // every target and product name resolves to the same kind of element.
        return nameElement?.let(::fromLiteral)
      }
    }
  }

  // path: in target & testTarget
  private object PathReferenceProvider : SwiftPackageManifestPsiReferenceProvider() {
    /**
     * Splits the literal's text into file references whose final segment can resolve to a file or
     * directory.
     */
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext) =
      FileReferenceSet.createSet(element, false, false, false).allReferences
  }

  // url(from/exact/..., url: packageDependencyUrl)
  private object PackageDependencyReferenceProvider : SwiftPackageManifestPsiReferenceProvider() {
    /**
     * Unlike the name provider, this one does not check the element's type; every matched element
     * gets exactly one reference.
     */
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<out PsiReference> {
      return arrayOf(DependencyReference(element, getValueTextRange(element)))
    }

    class DependencyReference(element: PsiElement, rangeInElement: TextRange) : PsiReferenceBase<PsiElement>(element, rangeInElement) {
      override fun resolve(): PsiElement? {
        val url = getValueText(element)
        // An unknown URL, or a workspace without a swiftPackageProject, yields null.
        val root = findPackageRootsForAllUrls()[url] ?: return null
        // A stored directory that no longer exists on disk resolves to nothing instead of a stale
        // PSI directory.
        if (!root.isValid) {
          return null
        }
        return PsiManager.getInstance(element.project).findDirectory(root)
      }

      /**
       * The map is rebuilt on every resolve. When two dependencies share a URL, associate keeps
       * the later one.
       */
      private fun findPackageRootsForAllUrls() =
        with(SwiftPackageManagerWorkspace.getInstance(element.project)) {
          swiftPackageProject?.allPackageDependencies.orEmpty().associate { it.url to it.packageDir }
        }

      /**
       * Renaming is refused, so rename refactorings cannot rewrite a dependency URL.
       */
      override fun handleElementRename(newElementName: String): PsiElement {
        throw IncorrectOperationException("Dependencies cannot be renamed")
      }
    }
  }

  // .package(name: packageNameInTargetDependencyOnProduct)
  private object PackageReferenceProvider : SwiftPackageManifestPsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<out PsiReference> {
      return arrayOf(DependencyReference(element, getValueTextRange(element)))
    }

    class DependencyReference(element: PsiElement, rangeInElement: TextRange) : PsiReferenceBase<PsiElement>(element, rangeInElement) {
      override fun resolve(): PsiElement? {
        val packageName = getValueText(element)
        // The key is the name of the dependency's package directory, not a name declared inside
        // its manifest.
        val manifest = findManifestsForAllNames()[packageName] ?: return null
        // A manifest file that is no longer valid resolves to null.
        if (!manifest.isValid) {
          return null
        }
        return PsiManager.getInstance(element.project).findFile(manifest)
      }

      /**
       * Dependencies without a packageDir are dropped. When two directories share a name, toMap
       * keeps the later entry.
       */
      private fun findManifestsForAllNames() =
        with(SwiftPackageManagerWorkspace.getInstance(element.project)) {
          swiftPackageProject?.allPackageDependencies.orEmpty().mapNotNull { dep ->
            dep.packageDir?.let { it.name to dep.manifest }
          }.toMap()
        }

      /**
       * Renaming is refused, for the same reason as for URL references.
       */
      override fun handleElementRename(newElementName: String): PsiElement {
        throw IncorrectOperationException("Dependencies cannot be renamed")
      }
    }
  }

  /**
   * Every provider in this contributor extends this class, so all of them share the same target
   * check.
   */
  private abstract class SwiftPackageManifestPsiReferenceProvider : PsiReferenceProvider() {
    /**
     * Reports that these references may point at a target only while the workspace has a Swift
     * package project; final keeps subclasses from overriding this.
     */
    final override fun acceptsTarget(target: PsiElement): Boolean =
      SwiftPackageManagerWorkspace.getInstance(target.project).hasSwiftPackageProject()
  }
}
