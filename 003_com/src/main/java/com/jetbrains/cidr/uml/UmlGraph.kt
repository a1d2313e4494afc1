/*
 * Holds UML types and relations and filters them by building a directed network, collapsing the
 * rejected nodes, and reading back the nodes and edges that remain.
 */
package com.jetbrains.cidr.uml

import com.intellij.util.graph.impl.GraphFactoryImpl
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType
import org.jetbrains.annotations.Contract

internal data class UmlGraph(val types: Set<UmlType>, val relations: Set<UmlRelation>) {
  // Intersecting with the original set keeps the original type order.
  @Contract(pure = true) fun filterNodes(predicate: (UmlType) -> Boolean) = toMutableUmlGraph().apply {
    collapse(types.filterNot(predicate))
  }.let { mutableUmlGraph -> UmlGraph(types.intersect(mutableUmlGraph.network.nodes()), mutableUmlGraph.network.edges()) }

  /**
   * Each relation becomes an edge from its from type to its to type, keyed by the relation itself.
   */
  private fun toMutableUmlGraph() = GraphFactoryImpl().directedNetwork<UmlType, UmlRelation>().build().apply {
    types.forEach(::addNode)
    relations.forEach { relation -> addEdge(relation.from, relation.to, relation) }
  }.let(::MutableUmlGraph)
}
