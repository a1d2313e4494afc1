/*
 * Picks the edge color for UML relations. Nested-type edges get the inner color and realizations
 * the realization color. Generalizations get the generalization color unless both ends are
 * protocols; other relations fall back to the base manager.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramColorManagerBase
import com.intellij.diagram.DiagramColors
import com.intellij.diagram.DiagramEdge
import com.intellij.openapi.editor.colors.ColorKey

object UmlDiagramColorManager : DiagramColorManagerBase() {
  override fun getEdgeColorKey(builder: DiagramBuilder, edge: DiagramEdge<*>): ColorKey? = when (edge.relationship) {
    UmlRelation.NestedTypeEdgeInfo -> DiagramColors.INNER_EDGE
    // A generalization whose source and target are both protocol nodes is colored as a
    // realization.
    UmlRelation.GeneralizationEdgeInfo -> {
      if (edge.isBetweenProtocols()) {
        DiagramColors.REALIZATION_EDGE
      }
      else {
        DiagramColors.GENERALIZATION_EDGE
      }
    }
    UmlRelation.RealizationEdgeInfo -> DiagramColors.REALIZATION_EDGE
    else -> super.getEdgeColorKey(builder, edge)
  }

  private fun DiagramEdge<*>.isBetweenProtocols() =
    (this.source as? UmlDiagramNode)?.type is UmlDiagramSeed.Protocol && (this.target as? UmlDiagramNode)?.type is UmlDiagramSeed.Protocol
}
