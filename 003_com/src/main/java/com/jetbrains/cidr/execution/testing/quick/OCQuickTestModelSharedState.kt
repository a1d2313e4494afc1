/*
 * Caches the node chains built from Quick shared examples and from behaviour classes, so that test
 * models can expand them when they are referenced. addSharedExamples registers shared examples
 * directly. The first lookup that misses also scans the configure() body of every
 * QuickConfiguration subclass, and hands this object to each visitor. Behaviour-class chains are
 * built from the class's spec() method the first time each qualified name is requested. The focus
 * flag is public mutable state that callers set and read.
 */
package com.jetbrains.cidr.execution.testing.quick

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.execution.testing.quick.OCQuickTestModel.NodeChain
import com.jetbrains.cidr.execution.testing.quick.OCQuickTestModel.NodeChainBuildingVisitor
import com.jetbrains.cidr.execution.testing.quick.OCQuickTestModel.PathElement
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.impl.types.findMethod
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.search.inheritor.SwiftTypeInheritorsSearch
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import java.util.concurrent.ConcurrentHashMap

class OCQuickTestModelSharedState {
  /**
   * Maps a shared example's test description to its node chains.
   */
  private val mySharedExamples = ConcurrentHashMap<String, List<NodeChain>>()
  /**
   * Keyed by the behaviour class's qualified name and filled inside compute, so the chains for
   * each class are built only on the first request.
   */
  private val myBehaviourClassesSharedNodeChains = ConcurrentHashMap<QualifiedName, List<NodeChain>>()
  /**
   * Set before the configuration scan starts, so the scan runs at most once, and a nested lookup
   * during the scan does not start it again.
   */
  private var myIsSharedExamplesCollected = false
  var isFocusedTestCasePresent = false

  internal fun lookupSharedExampleNodeChains(exampleName: String, context: SwiftPlace): List<NodeChain>? {
    var result = mySharedExamples[exampleName]
    // Example: the first lookup of an unknown name scans the configurations once; a later miss
    // returns null without scanning again.
    if (result == null && !myIsSharedExamplesCollected) {
      myIsSharedExamplesCollected = true
      collectSharedExamplesFromConfigurations(context)
      result = mySharedExamples[exampleName]
    }

    return result
  }

  internal fun lookupSharedExampleNodeChainsForBehaviourClass(behaviourClassSymbol: SwiftClassSymbol,
                                                              itBehavesLikeCallExpression: SwiftCallExpression): List<NodeChain>? {
    val project = itBehavesLikeCallExpression.project
    val behaviourClassQualifiedName = behaviourClassSymbol.getQualifiedName(project)

    return myBehaviourClassesSharedNodeChains.compute(behaviourClassQualifiedName) { _, sharedNodeChains ->
      if (sharedNodeChains == null) {
        // If spec is not found or has no code block, no code is visited, and the visitor's chains
        // are stored as they are.
        val specMethod = behaviourClassSymbol.findMethod("spec", SwiftPlace.of(behaviourClassSymbol, project))
        val codeBlock = specMethod?.getCodeBlock(project)
        // The root is named after the behaviour class and anchored at the itBehavesLike call.
        val behaviourRootPathElement = PathElement(behaviourClassSymbol.name, itBehavesLikeCallExpression, false, false)
        val nodeChainBuildingVisitor = NodeChainBuildingVisitor(behaviourRootPathElement, true, this)

        codeBlock?.accept(nodeChainBuildingVisitor)

        nodeChainBuildingVisitor.nodeChains
      }
      else {
        sharedNodeChains
      }
    }
  }

  fun addSharedExamples(sharedExampleCallExpression: SwiftCallExpression) {
    // A call with no closure registers nothing.
    val closure = findClosureParameter(sharedExampleCallExpression) ?: return

    // This root's test description becomes the key under which the chains are stored.
    val sharedGroupRoot: PathElement = PathElement(sharedExampleCallExpression, false, false)
    val nodeChainsBuildingVisitor = NodeChainBuildingVisitor(sharedGroupRoot, true, this)

    closure.accept(nodeChainsBuildingVisitor)

    // A later registration with the same description replaces the earlier one.
    mySharedExamples.put(sharedGroupRoot.testDescription, nodeChainsBuildingVisitor.nodeChains)
  }

  // Visits configure() of every QuickConfiguration subclass so that shared examples registered there get collected
  private fun collectSharedExamplesFromConfigurations(context: SwiftPlace) {
    // Callers must hold read access, because the PSI resolution and inheritor search below need
    // it.
    ApplicationManager.getApplication().assertReadAccessAllowed()
    val project = context.project
    // A closed or disposed project yields no shared examples, but the collected flag stays set.
    if (!project.isOpen || project.isDisposed) return
    // If Quick.QuickConfiguration cannot be resolved, nothing is scanned.
    val configurationClassTypeSymbol = SwiftResolveUtil.findClass("QuickConfiguration", QualifiedName.of("Quick"),
                                                                  context) ?: return
    val searchParams = SwiftTypeInheritorsSearch.getParametersForAllInheritors(configurationClassTypeSymbol,
                                                                               SwiftResolveUtil.getAllScope(project), project)

    // Inheritors that are not class symbols, or that lack a configure method with a code block,
    // are skipped; each configure body is visited from the fake root.
    SwiftTypeInheritorsSearch.search(searchParams).forEach { clazz ->
      (clazz as? SwiftClassSymbol)
        ?.let { symbol -> symbol.findMethod("configure", SwiftPlace.of(clazz, project)) }
        ?.getCodeBlock(project)
        ?.accept(NodeChainBuildingVisitor(PathElement.FAKE_ROOT, false, this))
    }
  }

  private fun SwiftFunctionSymbol.getCodeBlock(project: Project): SwiftCodeBlock? {
    // Returns null when the resolved definition is not a function declaration.
    return (this.locateDefinition(project) as? SwiftFunctionDeclaration)?.codeBlock
  }

  private fun findClosureParameter(swiftCallExpression: SwiftCallExpression): SwiftClosureExpression? {
    // Takes the first closure found anywhere under the call, not only a direct argument.
    return PsiTreeUtil.findChildOfType(swiftCallExpression, SwiftClosureExpression::class.java)
  }
}
