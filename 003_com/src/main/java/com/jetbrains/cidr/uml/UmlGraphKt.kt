/*
 * Builds the relation between two UML types from their kinds.
 */
@file:JvmName("UmlGraphKt")

package com.jetbrains.cidr.uml

import com.jetbrains.cidr.uml.UmlDiagramSeed.Implementation
import com.jetbrains.cidr.uml.UmlDiagramSeed.Protocol
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

internal fun createRelation(from: UmlType, to: UmlType): UmlRelation {
  // A Protocol source always gives Generalization; Implementation to Protocol gives Realization,
  // Implementation to Implementation gives Generalization, and any other pair reaches error.
  when (from) {
    is Protocol -> return UmlRelation.Generalization(from, to)
    is Implementation -> when (to) {
      is Protocol -> return UmlRelation.Realization(from, to)
      is Implementation -> return UmlRelation.Generalization(from as UmlDiagramSeed.AbleToInherit, to)
    }
  }
  error("Types MUST be either implementation or abstraction")
}
