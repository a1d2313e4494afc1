/*
 * Returns one Generalization edge from a class to its superclass, or null when the type can't
 * inherit or has none.
 */
package com.jetbrains.cidr.uml

import com.jetbrains.cidr.uml.UmlDiagramSeed.AbleToInherit
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

object InheritanceExpander : UmlTypeRelationExpansionStrategy {

  override fun expandRelations(type: UmlType): List<UmlRelation>? =
    (type as? AbleToInherit)?.superClass?.let { UmlRelation.Generalization(type, it) }?.let { listOf(it) }

}
