/*
 * Turns a protocol's extended protocols into Generalization edges and an implementation's adopted
 * protocols into Realization edges, one edge per listed protocol.
 */
package com.jetbrains.cidr.uml

import com.jetbrains.cidr.uml.UmlDiagramSeed.Implementation
import com.jetbrains.cidr.uml.UmlDiagramSeed.Protocol
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

object ConformanceExpander : UmlTypeRelationExpansionStrategy {

  /**
   * Any other type throws IllegalStateException through error(), so callers must pass only these
   * two kinds.
   */
  override fun expandRelations(type: UmlType): List<UmlRelation> = when (type) {
    is Protocol -> type.extendedProtocols.map { baseProtocol -> UmlRelation.Generalization(type, baseProtocol) }
    is Implementation -> type.implementedProtocols.map { protocol -> UmlRelation.Realization(type, protocol) }
    else -> error("At this moment concrete types are expected to be either an abstraction or an implementation")
  }

}
