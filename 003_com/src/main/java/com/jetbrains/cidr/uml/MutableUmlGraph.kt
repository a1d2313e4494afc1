package com.jetbrains.cidr.uml

import com.intellij.util.graph.MutableNetwork
import com.jetbrains.cidr.uml.UmlDiagramSeed.Extension
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType
import com.jetbrains.cidr.uml.UmlRelation.Generalization
import com.jetbrains.cidr.uml.UmlRelation.Realization
import org.jetbrains.annotations.Contract

/**
 * [MutableNetwork] wrapper providing special operations on its nodes and edges
 */
internal class MutableUmlGraph(val network: MutableNetwork<UmlType, UmlRelation>) {

  /**
   * Nodes collapse one by one, so later nodes also forward edges added by earlier collapses.
   */
  @Contract(mutates = "this")
  fun collapse(nodes: List<UmlType>) = nodes.forEach(::collapse)

  /**
   * Collapse all edges incoming and outgoing to this node as though it does not exist.
   * This includes just edges of type [Generalization] or [Realization].
   */
  @Contract(mutates = "this")
  private fun collapse(node: UmlType) {
    // Forwarded edges must be added before removal, since removing the node drops all its edges.
    relationsToForward(node).forEach { network.addEdge(it.from, it.to, it) }
    network.removeNode(node)
  }

  /**
   * The method will return a list of relations which will have the same effect on the diagram if you're removing specified node
   */
  private fun relationsToForward(node: UmlType): List<UmlRelation> {
    // Extension nodes forward nothing, so their edges simply disappear.
    if (node is Extension) return emptyList()
    val subtypes = network.inEdges(node).filter(::isCollapsable).map(UmlRelation::from)
    val supertypes = network.outEdges(node).filter(::isCollapsable).map(UmlRelation::to)
    // Every subtype is joined to every supertype. With sub A and C and super B, this gives A→B and
    // C→B, which is m×n edges.
    return subtypes.flatMap { subtype ->
      supertypes.map { supertype ->
        createRelation(subtype, supertype)
      }
    }
  }

  private fun isCollapsable(edge: UmlRelation): Boolean = edge is Generalization || edge is Realization

}
