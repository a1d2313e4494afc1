/*
 * Works out which errors each node of a graph can raise, and keeps a node's own errors apart from
 * errors that reach it through its inheritors. Nodes are found step by step: addRootNode expands a
 * root and queues the nodes it reaches, then processNodes expands the queued nodes in order,
 * within an optional step budget. Expanding a node records its call and inheritance edges and
 * copies in the errors its neighbours already hold. Each error a node newly gains is then pushed
 * to its callers, minus what the call catches, and to its parents as an inheritor error.
 */
package com.jetbrains.swift.codeinsight.errors

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.util.containers.OrderedSet

class SwiftErrorGraph<Error>(val project: Project) {
  abstract class Node<Error>(protected val graph: SwiftErrorGraph<Error>) {
    /**
     * The node is marked as seen before its edges are walked, and a node already seen returns at
     * once, so each node is expanded at most once for a given seen set.
     */
    internal fun buildDependencyGraph(seenNodes: MutableSet<Node<Error>>, newNodes: OrderedSet<Node<Error>>) {
      if (!seenNodes.add(this)) return

      for (callee in collectErrors()) {
        // The edge is recorded before errors are copied, so errors the callee gains later still
        // reach this node through propagateError.
        callee.node.addCaller(this, callee.catchSet)
        // Errors the callee already holds are copied now, except the ones its catch set accepts.
        callee.node.currentDeclarationErrors.filterNot { callee.catchSet.accepts(it) }.forEach(::propagateError)
        callee.node.currentInheritorErrors.filterNot { callee.catchSet.accepts(it) }.forEach(::propagateError)
        if (!seenNodes.contains(callee.node)) {
          newNodes.add(callee.node)
        }
      }

      for (inheritor in collectInheritors()) {
        inheritor.addParent(this)
        // Every error an inheritor holds counts as an inheritor error here, including the
        // inheritor's own declaration errors.
        inheritor.currentDeclarationErrors.forEach(::propagateErrorFromInheritor)
        inheritor.currentInheritorErrors.forEach(::propagateErrorFromInheritor)
        if (!seenNodes.contains(inheritor)) {
          newNodes.add(inheritor)
        }
      }
    }

    val currentDeclarationErrors: Collection<Error> get() = graph.errors.get(this)
    val currentInheritorErrors: Collection<Error> get() = graph.inheritorErrors.get(this)

    private fun addCaller(caller: Node<Error>, catchSet: CatchSet<Error>) = graph.addCall(caller, this, catchSet)
    private fun addParent(parent: Node<Error>) = graph.addInheritor(parent, this)

    protected fun propagateError(error: Error) = graph.propagateError(this, error, false)
    private fun propagateErrorFromInheritor(error: Error) = graph.propagateError(this, error, true)

    internal abstract fun collectErrors(): List<SwiftErrorGraph.Callee<Error>>

    internal abstract fun collectInheritors(): Sequence<SwiftErrorGraph.Node<Error>>

    abstract override fun equals(other: Any?): Boolean

    abstract override fun hashCode(): Int
  }

  interface CatchSet<Error> {
    fun isEmpty(): Boolean
    fun accepts(error: Error): Boolean

    /**
     * The combined set accepts an error if either part accepts it, and it is empty only when both
     * parts are empty.
     */
    infix fun union(other: CatchSet<Error>): CatchSet<Error> = object : CatchSet<Error> {
      override fun accepts(error: Error): Boolean = this@CatchSet.accepts(error) || other.accepts(error)
      override fun isEmpty(): Boolean = this@CatchSet.isEmpty() && other.isEmpty()
    }
  }

  class Callee<Error>(val node: Node<Error>, val catchSet: CatchSet<Error>)

  private class Caller<Error>(val node: Node<Error>, val catchSet: CatchSet<Error>)

  private val rootNodes: MutableSet<Node<Error>> = LinkedHashSet()

  private val nodes: MutableSet<Node<Error>> = LinkedHashSet()

  private val pendingNodes: OrderedSet<Node<Error>> = OrderedSet()

  private class NodeValues<Value> {
    /**
     * The insertion-ordered map and sets keep iteration and propagation order stable. get returns
     * an empty set for an unknown node, and put and remove report whether the set changed.
     */
    val map: MutableMap<Node<*>, MutableSet<Value>> = LinkedHashMap()

    fun get(node: Node<*>): Set<Value> = map[node] ?: emptySet()

    fun contains(node: Node<*>, value: Value): Boolean = map[node]?.contains(value) ?: false

    fun put(node: Node<*>, value: Value): Boolean = map.getOrPut(node) { LinkedHashSet() }.add(value)

    fun remove(node: Node<*>, value: Value) = map[node]?.remove(value) ?: false
  }

  private val errors = NodeValues<Error>()
  private val inheritorErrors = NodeValues<Error>()
  private val callers = NodeValues<Caller<Error>>()
  private val parents = NodeValues<Node<Error>>()

  fun addRootNode(node: Node<Error>) {
    rootNodes.add(node)
    node.buildDependencyGraph(nodes, pendingNodes)
  }

  /**
   * Each step expands the oldest queued node and removes it only after expansion; a node that was
   * already seen returns at once. checkCanceled throws when the progress is cancelled, so a long
   * run can be stopped.
   */
  fun processNodes(steps: Int = Integer.MAX_VALUE) {
    var step = 0
    while (pendingNodes.isNotEmpty() && step < steps) {
      val newNode = pendingNodes.first()
      newNode.buildDependencyGraph(nodes, pendingNodes)
      pendingNodes.remove(newNode)
      step += 1
      ProgressManager.checkCanceled()
    }
  }

  /**
   * Only a newly recorded error spreads further, so recursion ends on cycles. Example: if A calls
   * B with a catch set that accepts E1, an E1 added to B stops at A, while an uncaught E2 becomes
   * a declaration error of A.
   */
  private fun propagateError(node: Node<Error>, error: Error, isFromInheritor: Boolean) {
    val isNew = when {
      isFromInheritor -> addErrorFromInheritor(node, error)
      else -> addError(node, error)
    }
    if (isNew) {
      for (caller in callers.get(node)) {
        if (!caller.catchSet.accepts(error)) {
          propagateError(caller.node, error, false)
        }
      }
      for (inheritor in parents.get(node)) {
        propagateError(inheritor, error, true)
      }
    }
  }

  /**
   * This keeps the two sets disjoint for each node, because a declaration error replaces the same
   * inheritor error.
   */
  private fun addError(node: Node<Error>, error: Error): Boolean {
    inheritorErrors.remove(node, error)
    return errors.put(node, error)
  }

  private fun addErrorFromInheritor(node: Node<Error>, error: Error): Boolean {
    // A node that already declares the error ignores the same error when it comes from an
    // inheritor.
    if (errors.contains(node, error)) return false
    return inheritorErrors.put(node, error)
  }

  private fun addCall(caller: Node<Error>, callee: Node<Error>, caught: CatchSet<Error>) {
    // A call from a node to itself adds no edge.
    if (caller == callee) return
    // When the call catches nothing, any parent link recorded from callee to caller is dropped, so
    // callee errors reach the caller through this call edge.
    if (caught.isEmpty()) {
      parents.remove(callee, caller)
    }
    callers.put(callee, Caller(caller, caught))
  }

  private fun addInheritor(parent: Node<Error>, child: Node<Error>) {
    // Assertions may be disabled at runtime, so the check below still skips a link from a node to
    // itself.
    assert(parent != child)
    if (parent == child) return
    parents.put(child, parent)
  }

  override fun toString(): String {
    // Sorting makes the output independent of the order in which nodes were found.
    return nodes.map { it.toString() }.sorted().joinToString("\n")
  }
}
