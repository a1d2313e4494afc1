/*
 * Offers code completion inside string literals of the workspace's main Swift package manifest.
 * The init block pairs each manifest PSI pattern, narrowed to positions within quotes, with a
 * provider object. Every provider first calls the shared retrievePsi, which returns nothing unless
 * the file is the main manifest and the caret lies inside an array literal; it then climbs from
 * that array to the enclosing call. Target, plugin and product-target names come from the
 * surrounding manifest PSI, while product and package names come from the workspace state and the
 * package project.
 */
package com.jetbrains.swift.swiftpm.codeinsight.manifest

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.completion.SwiftCompletionContributor
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.PLUGIN_TARGET_NAME
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.PRODUCT_TARGET
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_DEPENDENCY_ON_PRODUCT
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_DEPENDENCY_ON_PRODUCT_PACKAGE
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.TARGET_PLUGIN
import com.jetbrains.swift.swiftpm.codeinsight.manifest.SwiftPackageManagerManifestPsiPatterns.withinQuotes
import icons.SwiftPackageManagerIcons
import icons.SwiftPackageManagerIcons.LocalSwiftPackageDependency
import icons.SwiftPackageManagerIcons.RemoteSwiftPackageDependency

internal class SwiftPackageManagerManifestCompletionContributor : SwiftCompletionContributor() {

  init {
    extendSmartAndBasic(
      TARGET_DEPENDENCY_ON_PRODUCT.withinQuotes(),
      TargetDependenciesOnProductProvider
    )

    extendSmartAndBasic(
      TARGET_DEPENDENCY_ON_PRODUCT_PACKAGE.withinQuotes(),
      PackageProvider
    )

    // The three dependency forms share one provider, so their patterns are merged with
    // StandardPatterns.or before the quote restriction is applied.
    extendSmartAndBasic(
      with(SwiftPackageManagerManifestPsiPatterns) {
        StandardPatterns.or(
          TARGET_DEPENDENCY,
          TARGET_DEPENDENCY_BY_NAME,
          TARGET_DEPENDENCY_ON_TARGET
        )
      }.withinQuotes(),
      TargetDependenciesOnTargetProvider
    )

    extendSmartAndBasic(
      TARGET_PLUGIN.withinQuotes(),
      PluginProvider
    )

    extendSmartAndBasic(
      PRODUCT_TARGET.withinQuotes(),
      ProductTargetsProvider
    )
  }

  private abstract class ManifestCompletionProvider : CompletionProvider<CompletionParameters>() {
    /**
     * Returns the caret element and the call that owns the enclosing array, or null when
     * completion should offer nothing. The call part may be null when the array is not an argument
     * of a call.
     */
    fun retrievePsi(parameters: CompletionParameters): Pair<PsiElement, SwiftCallExpression?>? {
      // originalPosition is the element in the real file rather than in the completion copy, and
      // it can be null.
      val position = parameters.originalPosition ?: return null
      val workspace = SwiftPackageManagerWorkspace.getInstance(position.project)
      if (workspace.isMainManifest(position.containingFile.virtualFile).not()) return null

      // Strict lookup, so the caret element itself is never returned even if it is an array.
      val dependenciesArray = PsiTreeUtil.getParentOfType(position, SwiftArrayDictionaryExpression::class.java, true)
                              ?: return null
      // Expects the array to be an argument value, as in .target(name: "A", dependencies: ["|"]),
      // which yields the .target(...) call. Only the final step is a safe cast.
      val targetCall = dependenciesArray.parent.let { it as SwiftArgument }.parent.let { it as SwiftParenthesizedArgumentList }.parent as? SwiftCallExpression
      return Pair(position, targetCall)
    }
  }

  private object TargetDependenciesOnTargetProvider : ManifestCompletionProvider() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
      val (_, targetCall) = retrievePsi(parameters) ?: return
      // A target call is expected directly inside the package's targets array; otherwise there are
      // no sibling targets to offer.
      val targetsArray = targetCall?.parent as? SwiftArrayDictionaryExpression

      // Copied into a mutable set so that the current target can be removed and duplicate names
      // collapse.
      val availableTargets = targetsArray?.let(SwiftPackageManagerManifestPsi::findNames)?.toMutableSet() ?: mutableSetOf()
      // With targets A, B and C, completing inside A's dependencies offers only B and C.
      targetCall?.let(SwiftPackageManagerManifestPsi::findName)?.let(availableTargets::remove) // Cannot depend on itself

      result.addAllElements(availableTargets.map {
        LookupElementBuilder.create(it)
          .withIcon(SwiftPackageManagerIcons.SwiftPackage)
          .bold()
      })
    }
  }

  private object TargetDependenciesOnProductProvider : ManifestCompletionProvider() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
      val (position) = retrievePsi(parameters) ?: return
      val workspaceState = position.project
                             .let { SwiftPackageManagerWorkspace.getInstance(it) }
                             .state ?: return

      // packageProducts maps each product name to the name of its package; products whose package
      // is one of the main manifests are filtered out. For example, a product of the package being
      // edited is not offered here.
      val packageMainNames = workspaceState.packageMainManifests.mapTo(HashSet()) { it.name }
      val products = workspaceState.packageProducts.filterNot { it.value in packageMainNames }

      result.addAllElements(products.map { (product, packageName) ->
        LookupElementBuilder.create(product)
          .withIcon(RemoteSwiftPackageDependency)
          .withTailText(" ${SwiftPackageManagerBundle.message("dependency.from", packageName)}", true)
      })
    }
  }

  private object PluginProvider : ManifestCompletionProvider() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
      val (_, targetCall) = retrievePsi(parameters) ?: return
      val targetsArray = targetCall?.parent as? SwiftArrayDictionaryExpression


      val availablePlugins = targetsArray?.let {
        // Collects the name elements of plugin targets among the siblings. getValueText takes only
        // the text inside the literal's value range, which drops the quotes, and a null result
        // becomes an empty list.
        SwiftPackageManagerManifestPsi.findAll(it, PLUGIN_TARGET_NAME)?.map(ElementManipulators::getValueText)
      } ?: emptyList()

      result.addAllElements(availablePlugins.map {
        LookupElementBuilder.create(it)
          .withIcon(SwiftPackageManagerIcons.SwiftPackage)
          .bold()
      })
    }
  }

  private object PackageProvider : ManifestCompletionProvider() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
      val (position) = retrievePsi(parameters) ?: return
      val swiftPackageProject = SwiftPackageManagerWorkspace.getInstance(position.project).swiftPackageProject
                                ?: return

      // Each dependency is offered under its directory name, and dependencies without a directory
      // or name are skipped. The icon shows whether the dependency is local or remote.
      for (packageDependency in swiftPackageProject.allPackageDependencies) {
        val packageDir = packageDependency.packageDir ?: continue
        val packageName = packageDir.name ?: continue
        val icon = if (packageDependency.isLocal) LocalSwiftPackageDependency else RemoteSwiftPackageDependency
        result.addElement(LookupElementBuilder.create(packageName).withIcon(icon))
      }
    }
  }

  private object ProductTargetsProvider : ManifestCompletionProvider() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
      val (_, execOrLibraryCall) = retrievePsi(parameters) ?: return
      // The executable or library call sits in the products array, and that array's parent is the
      // products argument.
      val productsArgument = execOrLibraryCall?.parent?.parent ?: return

      // Searches the sibling arguments of products for the one whose label text is "targets".
      val targetsArgument = productsArgument.parent?.children?.find { element ->
        element.firstChild?.firstChild?.text == "targets"
      } ?: return

      // The last child of that argument is its value, which must be an array literal for any names
      // to be offered.
      val targetsArray = targetsArgument.lastChild as? SwiftArrayDictionaryExpression ?: return
      val targetNames = SwiftPackageManagerManifestPsi.findNames(targetsArray)

      result.addAllElements(targetNames.map {
        LookupElementBuilder.create(it)
          .withIcon(SwiftPackageManagerIcons.SwiftPackage)
          .bold()
      })
    }
  }
}
