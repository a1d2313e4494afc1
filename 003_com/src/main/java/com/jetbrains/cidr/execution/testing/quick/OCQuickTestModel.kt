/*
 * Builds a test tree for one Quick spec class from the Swift PSI of its `spec` function. A visitor
 * walks the calls in that function and keeps a stack of enclosing describe/context elements. It
 * records one NodeChain per `it` call, which is the path from the class root down to that test.
 * Shared examples are looked up through the shared state and cloned under the current stack. The
 * chains are then optionally filtered to focused ones and given selectors and ids, which must
 * happen before buildTree sorts them and merges them into QuickGroupNode/QuickTestNode trees.
 */
package com.jetbrains.cidr.execution.testing.quick

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.SmartList
import com.intellij.util.containers.SortedList
import com.intellij.util.containers.Stack
import com.jetbrains.cidr.execution.testing.xctest.XCTestCommonTestModel
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftClassSymbol
import java.util.Collections
import java.util.Comparator
import java.util.LinkedList

/**
 * The tree root and both collision sets belong to one instance; only myState may be shared between
 * models.
 */
class OCQuickTestModel @JvmOverloads constructor(
  className: String,
  sortTests: Boolean,
  treeRoot: QuickGroupNode,
  /**
   * State that may be shared across multiple [OCQuickTestModel] instances. It collects shared examples
   * and tracks whether a focused test case is present.
   */
  private val myState: OCQuickTestModelSharedState = OCQuickTestModelSharedState(),
) : XCTestCommonTestModel<OCQuickNodeData>(className, sortTests) {

  companion object {
    /**
     * Order matters: building the chains also generates their data, which buildTree reads for
     * sorting and node creation.
     */
    fun createTestModel(
      project: Project,
      className: String,
      sortTests: Boolean,
      sharedModelState: OCQuickTestModelSharedState,
      filterFocused: Boolean,
    ): OCQuickTestModel {
      val model = OCQuickTestModel(className, sortTests, sharedModelState)
      val nodeChains = model.buildNodeChains(project, filterFocused)
      model.buildTree(nodeChains)
      return model
    }

    /**
     * Takes the first argument found below the call; only a literal counts, and all double quotes
     * are removed from its text, so `describe("adds")` yields `adds`, while a variable argument
     * yields null.
     */
    fun getFirstParameterStringText(callExpression: SwiftCallExpression): String? {
      return PsiTreeUtil.findChildOfType(callExpression, SwiftArgument::class.java)?.expression
        ?.let { it as? SwiftLiteralExpression }?.text
        ?.replace("\"", "")
    }
  }

  /**
   * Creates a root group named after the class, with empty selector and id fields.
   */
  constructor(
    className: String,
    sortTests: Boolean,
    state: OCQuickTestModelSharedState,
  ) : this(
    className,
    sortTests,
    treeRoot = QuickGroupNode(null, OCQuickNodeData(className, "", "", "", null, false), sortTests),
    state
  )

  /**
   * Group node (describe/context) whose children list is chosen by the sorting mode.
   */
  class QuickGroupNode(
    parent: QuickGroupNode?,
    data: OCQuickNodeData,
    sortTests: Boolean,
  ) : GroupNode<OCQuickNodeData>(parent, data) {

    private val childrenNodes: MutableList<Node<OCQuickNodeData>>

    // With sorting on, children keep insertion order because buildTree already sorted the chains;
    // otherwise QuickTestNode children (key 0) are kept ahead of group children (key 1).
    init {
      // use sorted list anchoring by the node type unless sorting is enabled
      childrenNodes = if (sortTests) SmartList<Node<OCQuickNodeData>>() else SortedList(
        Comparator.comparingInt { node: Node<*> -> if (node is QuickTestNode) 0 else 1 }
      )
    }

    override fun getChildren(): MutableList<Node<OCQuickNodeData>> {
      return childrenNodes
    }

    override fun addChild(child: Node<OCQuickNodeData>) {
      childrenNodes.add(child)
    }
  }

  class QuickTestNode(parent: QuickGroupNode?, data: OCQuickNodeData) : TestNode<OCQuickNodeData>(parent, data)

  private var myTreeRoot: QuickGroupNode = treeRoot

  override fun getRootNode(): GroupNode<OCQuickNodeData> {
    return myTreeRoot
  }

  /**
   * Used selectors of leaf tests and used node ids; each name is added on first use, so a later
   * equal name gets a numeric suffix.
   */
  private val myMethodNameCollisionMap = HashSet<String>()
  private val myUniqueIdCollisionMap = HashSet<String>()
  private val treeRootPathElement: PathElement

  /**
   * Must run after the collision sets above are initialised, because generating the root data adds
   * its id to myUniqueIdCollisionMap; with no parent, the root selector is just the sanitised
   * class name.
   */
  init {
    // now we can generate data for root
    val rootPathElement = PathElement(getClassName(), null, false, false)
    generateNodeData(rootPathElement, null)
    treeRootPathElement = rootPathElement
  }

  /**
   * Returns an empty list when the class or its spec body cannot be found, leaving the tree with
   * only its root.
   */
  private fun buildNodeChains(project: Project, filterFocused: Boolean): List<NodeChain> {
    val nodeChainBuildingVisitor = NodeChainBuildingVisitor(treeRootPathElement, false, myState)
    val rootNodeExists = doBuildNodeChainsUnfocused(project, nodeChainBuildingVisitor)
    if (!rootNodeExists) {
      return emptyList()
    }
    // Filtering happens before data generation, so duplicate suffixes are assigned only among the
    // kept chains, in source order.
    val nodeChains =
      if (filterFocused) filterNodeChainsIfNeeded(nodeChainBuildingVisitor.nodeChains) else nodeChainBuildingVisitor.nodeChains
    generateNodeChainsData(nodeChains)
    return nodeChains
  }

  /**
   * PSI traversal and symbol resolution run inside a read action; the result reports whether a
   * spec code block was found.
   */
  private fun doBuildNodeChainsUnfocused(project: Project, nodeChainBuildingVisitor: NodeChainBuildingVisitor): Boolean {
    return ReadAction.compute<Boolean, RuntimeException?> {
      val rootSymbol = findSpecMethodDeclaration(project, getClassName())
      val rootDeclaration = rootSymbol
      val codeBlock = rootDeclaration?.codeBlock
      if (codeBlock == null) return@compute false
      codeBlock.accept(nodeChainBuildingVisitor)
      true
    }
  }

  private fun generateNodeChainsData(nodeChains: List<NodeChain>) {
    for (nodeChain in nodeChains) {
      generateNodeData(nodeChain)
    }
  }

  /**
   * The chain's first element is the root, whose data already exists, so it is skipped; elements
   * shared by several chains also keep their first data, so sibling tests share one parent
   * selector.
   */
  private fun generateNodeData(nodeChain: NodeChain) {
    var parent = treeRootPathElement
    for (pathElement in nodeChain.pathElements) {
      generateNodeData(pathElement, parent)
      parent = pathElement
    }
  }

  /**
   * Turns Quick DSL calls into NodeChains while recursing through the spec body.
   */
  class NodeChainBuildingVisitor(
    rootPathElement: PathElement,
    private val myIsInsideSharedExample: Boolean,
    private val myState: OCQuickTestModelSharedState,
  ) : SwiftRecursiveVisitor() {
    /**
     * Path from the root to the innermost open describe/context/it call; the root pushed in init
     * is never popped.
     */
    private val dfsState: Stack<PathElement> = Stack<PathElement>()
    val nodeChains: MutableList<NodeChain> = ArrayList<NodeChain>()

    init {
      dfsState.push(rootPathElement)
    }

    /**
     * The callee name comes from the first reference expression under the call, so a call without
     * one is ignored.
     */
    override fun visitCallExpression(callExpression: SwiftCallExpression) {
      val expression = PsiTreeUtil.findChildOfType(callExpression, SwiftReferenceExpression::class.java) ?: return
      val functionName = expression.name ?: return
      var parent = dfsState.peek()
      var nodeParams: PathElement? = null
      var examplesVisited = true
      var isFocused: Boolean
      when (functionName) {
        "context", "fcontext", "describe", "fdescribe" -> {
          isFocused = updateFocusedStatus(parent, functionName)
          nodeParams = PathElement(callExpression, isFocused, false)
          dfsState.push(nodeParams)
        }

        "it", "fit" -> {
          isFocused = updateFocusedStatus(parent, functionName)
          nodeParams = PathElement(callExpression, isFocused, true)
          // The chain copies the current stack, root first, and then appends the test itself.
          val nodeChain = NodeChain.Companion.createNodeChain(dfsState)
          nodeChain.addNode(nodeParams)
          nodeChains.add(nodeChain)
          // Pushed so that calls in the test body nest under it and inherit its focus.
          dfsState.push(nodeParams)
        }

        "itBehavesLike", "fitBehavesLike" -> {
          isFocused = updateFocusedStatus(parent, functionName)
          insertSharedExample(callExpression, isFocused)
        }

        "sharedExamples" -> {
          // Shared example bodies are only registered, not visited, so they add no chains at their
          // definition site.
          myState.addSharedExamples(callExpression)
          examplesVisited = false
        }

        "xdescribe", "pending", "xcontext", "xit" -> {
          examplesVisited = false
        }

        else -> {}
      }
      if (examplesVisited) {
        super.visitCallExpression(callExpression)
      }
      // Pops only the element this call pushed; nested calls pop their own, so the top is
      // nodeParams again here, while calls that pushed nothing leave nodeParams null and never
      // match the root.
      if (dfsState.peek() == nodeParams) {
        dfsState.pop()
      }
    }

    /**
     * Focus of the inserted chains counts toward the shared flag only outside shared example
     * bodies, as in updateFocusedStatus.
     */
    private fun insertSharedExample(callExpression: SwiftCallExpression, shouldFocusRootNode: Boolean) {
      val sharedExampleNodeChains: List<NodeChain> = createSharedExamplesSubtreeChains(callExpression, shouldFocusRootNode)
      for (sharedSubtreeChain in sharedExampleNodeChains) {
        if (!myIsInsideSharedExample) {
          myState.isFocusedTestCasePresent = myState.isFocusedTestCasePresent or sharedSubtreeChain.isFocused
        }
        this.nodeChains.add(sharedSubtreeChain)
      }
    }

    /**
     * A string name is looked up first; otherwise an argument like `Foo.self` is resolved to a
     * class symbol, and an empty list is returned when neither lookup yields chains.
     */
    private fun createSharedExamplesSubtreeChains(
      itBehavesLikeCallExpression: SwiftCallExpression,
      shouldFocusRootNode: Boolean,
    ): List<NodeChain> {
      var sharedExampleNodeChains: List<NodeChain>? = null

      val sharedExampleName = getFirstParameterStringText(itBehavesLikeCallExpression)
      if (sharedExampleName != null) {
        sharedExampleNodeChains = myState.lookupSharedExampleNodeChains(sharedExampleName, SwiftPlace.of(itBehavesLikeCallExpression))
      }
      else {
        // Invalid shared spec lookup name passed, try interpreting the passed argument as a test class spec instead.
        val behaviourClassSymbol = getSharedExampleBehaviourClassSymbol(itBehavesLikeCallExpression)
        if (behaviourClassSymbol != null) {
          sharedExampleNodeChains = myState.lookupSharedExampleNodeChainsForBehaviourClass(behaviourClassSymbol, itBehavesLikeCallExpression)
        }
      }
      if (sharedExampleNodeChains != null) {
        return cloneNodeChains(sharedExampleNodeChains, shouldFocusRootNode)
      }
      else {
        return emptyList()
      }
    }

    /**
     * Each cloned chain starts with the current stack, so the shared tests nest under the
     * itBehavesLike call's context. The clone map is shared by all chains of one insertion, so an
     * element common to several shared chains maps to one clone and later merges into one group.
     */
    private fun cloneNodeChains(
      chains: List<NodeChain>,
      shouldFocusRootNode: Boolean,
    ): List<NodeChain> {
      val clonedPathElements = LinkedHashMap<PathElement, PathElement>()
      val mapped = chains.map { tailChain ->
        val chain = NodeChain.createNodeChain(dfsState)
        chain.appendClonedChain(tailChain, shouldFocusRootNode, clonedPathElements)
        chain
      }
      return mapped
    }

    /**
     * Resolves only a first argument of the form `Type.self` whose qualifier is a reference to a
     * class.
     */
    private fun getSharedExampleBehaviourClassSymbol(callExpression: SwiftCallExpression): SwiftClassSymbol? {
      return (callExpression.argumentList?.argumentList?.firstOrNull()?.expression as? SwiftQualifiedSelfExpression)?.qualifier?.let {
        (it as? SwiftReferenceExpression)?.resolveToSymbol() as? SwiftClassSymbol
      }
    }

    /**
     * A call is focused if its name starts with 'f' or its parent is focused, so `describe` inside
     * `fdescribe` and `it` inside it are all focused.
     */
    private fun updateFocusedStatus(currentNode: PathElement, functionName: String): Boolean {
      val isFocused = functionName.startsWith('f') || currentNode.isFocused
      if (!myIsInsideSharedExample) {
        myState.isFocusedTestCasePresent = myState.isFocusedTestCasePresent or isFocused
      }
      return isFocused
    }
  }

  /**
   * The flag lives in the shared state, so a focus found while building another model with the
   * same state also filters this one.
   */
  private fun filterNodeChainsIfNeeded(nodeChains: List<NodeChain>): List<NodeChain> {
    return if (myState.isFocusedTestCasePresent)
      nodeChains.filter { it.isFocused }
    else
      nodeChains
  }

  private fun buildTree(nodeChains: List<NodeChain>) {
    if (mySortTests) {
      // Sorts by the leaf selector, which begins with its ancestors' selectors, e.g.
      // `a_list__adds`; this needs the data generated in buildNodeChains.
      Collections.sort(nodeChains, compareBy { it.data.methodName.lowercase() })
    }
    for (nodeChain in nodeChains) {
      addNodeChainToTree(nodeChain)
    }
  }

  /**
   * Merging compares only with the last child, so chains of one group must arrive one after
   * another; otherwise a second group with the same id is created.
   */
  private fun addNodeChainToTree(nodeChain: NodeChain) {
    var currentTreeNode = myTreeRoot
    // Skip root node since it's generated and not directly coming from the collected node chains.
    for (pathElement in nodeChain.pathElements.drop(1)) {
      val nextGroupNodeInPath = currentTreeNode.children.lastOrNull()
      if (nextGroupNodeInPath is QuickGroupNode && nextGroupNodeInPath.data.id == pathElement.data.id) {
        currentTreeNode = nextGroupNodeInPath
      }
      else {
        val newNode = createTreeNode(currentTreeNode, pathElement)
        currentTreeNode.addChild(newNode)
        if (newNode is QuickGroupNode) {
          currentTreeNode = newNode
        }
      }
    }
  }

  /**
   * Leaf elements become test nodes; all others become groups using this model's sorting mode.
   */
  private fun createTreeNode(parent: QuickGroupNode, pathElement: PathElement): Node<OCQuickNodeData> {
    val data: OCQuickNodeData = pathElement.data
    if (pathElement.isLeafElement) {
      return QuickTestNode(parent, data)
    }
    else {
      return QuickGroupNode(parent, data, mySortTests)
    }
  }

  /**
   * The flag makes generation happen once per element, even when the element appears in many
   * chains.
   */
  private fun generateNodeData(pathElement: PathElement, parent: PathElement?) {
    if (pathElement.isDataInitialised) return
    val checkForNameDuplicates = pathElement.isLeafElement
    pathElement.data = createNodeData(parent, pathElement, checkForNameDuplicates)
    pathElement.isDataInitialised = true
  }

  private fun createNodeData(
    parent: PathElement?,
    pathElement: PathElement,
    checkForDuplicates: Boolean,
  ): OCQuickNodeData {
    val testDescription = pathElement.testDescription
    val parentTestSelectorPart = getParentSelectorPart(parent)
    // Each character that is not a letter, digit or underscore becomes '_', so "is empty?" under
    // `a_list` gives `a_list__is_empty_`.
    val originalTestSelector = parentTestSelectorPart + testDescription.replace("[^\\p{L}\\d_]".toRegex(), "_")
    val uniqueTestSelector = createTestSelector(originalTestSelector, checkForDuplicates)
    val uniqueId = createTestNodeId(uniqueTestSelector, originalTestSelector)
    return OCQuickNodeData(testDescription, uniqueTestSelector, testDescription, uniqueId, pathElement.psiElement, pathElement.isFocused)
  }

  /**
   * Top-level blocks get no class prefix; nested ones get the parent's selector plus "__".
   */
  private fun getParentSelectorPart(parent: PathElement?): String {
    return if (parent != treeRootPathElement) {
      val parentMethodName = parent?.data?.methodName
      if (parentMethodName.isNullOrEmpty()) "" else parentMethodName + "__"
    }
    else {
      ""
    }
  }

  /**
   * Only leaves are deduplicated: a second `adds` becomes `adds_2`, a third `adds_3`; equal group
   * names keep equal selectors.
   */
  private fun createTestSelector(originalTestSelector: String, checkForDuplicates: Boolean): String {
    var testSelector = originalTestSelector
    if (checkForDuplicates) {
      var i = 2
      while (!myMethodNameCollisionMap.add(testSelector)) {
        testSelector = originalTestSelector + "_" + i
        i++
      }
    }
    return testSelector
  }

  /**
   * Without sorting, a taken id gets "_$" and a counter: two groups both named `a_list` get ids
   * `a_list` and `a_list_$2`; with sorting the id is the selector, so equal consecutive groups
   * merge.
   */
  private fun createTestNodeId(testSelector: String, originalTestSelector: String): String {
    if (!mySortTests) {
      var suffix = 2
      var proposedUniqueId = testSelector
      while (!myUniqueIdCollisionMap.add(proposedUniqueId)) {
        proposedUniqueId = originalTestSelector + "_$" + suffix
        suffix++
      }
      return proposedUniqueId
    }
    else {
      // Tests will be sorted by their name anyway
      return testSelector
    }
  }

  /**
   * Uses the nearest top-level class with this name and picks the first function named `spec`
   * found in its declaration.
   */
  private fun findSpecMethodDeclaration(
    project: Project,
    className: String,
  ): SwiftFunctionDeclaration? {
    val classDeclaration = SwiftGlobalProjectSymbolsCache.findNearestTopLevelSymbol(project, className, { it is SwiftClassSymbol }, null)
      ?.let { it as? SwiftClassSymbol }
      ?.locateDefinition(project)
      ?.let { it as? SwiftClassDeclaration }
    return PsiTreeUtil.findChildrenOfType<SwiftFunctionDeclaration>(classDeclaration, SwiftFunctionDeclaration::class.java)
      .find { it.name == "spec" }
  }

  /**
   * One step of a test path; its data is assigned later by generateNodeData and must not be read
   * before that.
   */
  class PathElement {
    val testDescription: String
    val psiElement: SwiftCallExpression?
    val isFocused: Boolean
    val isLeafElement: Boolean

    /**
     * Reading this before generateNodeData assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var data: OCQuickNodeData

    var isDataInitialised: Boolean = false

    constructor(
      testDescription: String,
      psiElement: SwiftCallExpression?,
      isFocused: Boolean,
      isLeafElement: Boolean,
    ) {
      this.testDescription = testDescription
      this.psiElement = psiElement
      this.isFocused = isFocused
      this.isLeafElement = isLeafElement
    }

    constructor(
      psiElement: SwiftCallExpression,
      isFocused: Boolean,
      isEndElement: Boolean,
    ) : this(getFirstParameterStringText(psiElement) ?: "<failed to extract description>", psiElement, isFocused, isEndElement)

    /**
     * The clone gets no data and an unset flag, so it receives a fresh selector and id from its
     * new parents.
     */
    fun clone(forceFocused: Boolean = false): PathElement {
      val isClonedNodeFocused = forceFocused || this.isFocused
      return PathElement(this.testDescription, this.psiElement, isClonedNodeFocused, this.isLeafElement)
    }

    companion object {
      val FAKE_ROOT: PathElement = PathElement("fake root", null, false, false)
    }
  }

  /**
   * Ordered path from the root to a test; it counts as focused if any element in it is focused.
   */
  class NodeChain private constructor() {
    private val nodes: LinkedList<PathElement> = LinkedList<PathElement>()

    var isFocused: Boolean = false
      private set

    companion object {
      /**
       * Copies the stack elements themselves, so chains built from one stack share their ancestor
       * objects.
       */
      fun createNodeChain(dfsState: Stack<PathElement>): NodeChain {
        val result = NodeChain()
        for (node in dfsState) {
          result.addNode(node)
        }
        return result
      }
    }

    fun appendClonedChain(
      nodeChain: NodeChain,
      shouldFocusRootNode: Boolean,
      clonedPathElements: MutableMap<PathElement, PathElement>,
    ) {
      for ((i, node) in nodeChain.nodes.withIndex()) {
        // Reuses a clone already made for this element; forced focus is applied only when the tail
        // chain's first element is cloned for the first time.
        val clonedNode = clonedPathElements.compute(node) { _, nodeCopy ->
          nodeCopy ?: node.clone(forceFocused = i == 0 && shouldFocusRootNode)
        }
        addNode(clonedNode!!)
      }
    }

    /**
     * Focus accumulates as elements are added and is never cleared.
     */
    fun addNode(node: PathElement) {
      nodes.add(node)
      isFocused = isFocused or node.isFocused
    }

    val pathElements: List<PathElement>
      get() = nodes

    /**
     * The data of the last element, which for test chains is the test leaf.
     */
    val data: OCQuickNodeData
      get() = terminalPathElement.data

    private val terminalPathElement: PathElement
      get() = nodes.last()
  }
}
