package com.jetbrains.cidr.execution.testing.xctest

/**
 * The tests of one test suite as a tree: a root node for the suite, child nodes for its tests and nested groups.
 */
open class XCTestCommonTestModel<T : XCTestCommonTestModel.NodeData>(@JvmField val root: Node<T>) {
  /** What a node shows and runs: its name, the test method, a description, the test id and whether it is focused. */
  open class NodeData(@JvmField val presentableName: String,
                      @JvmField val methodName: String,
                      @JvmField val description: String,
                      @JvmField val id: String,
                      @JvmField val focused: Boolean)

  class Node<T>(@JvmField val data: T) {
    @JvmField
    val children: MutableList<Node<T>> = ArrayList()
  }
}
