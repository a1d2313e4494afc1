/*
 * Adds an ImplicitAdoption edge from an adoptable type to each protocol it implicitly adopts,
 * gated on the implicit-adoptions category.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramNodeContentManager
import com.jetbrains.cidr.uml.UmlDiagramSeed.ImplicitlyAdoptable
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

class ImplicitAdoptionExpander(private val contentManager: DiagramNodeContentManager) : UmlTypeRelationExpansionStrategy {

  /**
   * Both a non-adoptable type and a disabled category give null rather than an empty list.
   */
  override fun expandRelations(type: UmlType): List<UmlRelation>? = (type as? ImplicitlyAdoptable)
    .takeIf { contentManager.hasEnabled(UmlDiagramCategory.ImplicitAdoptions) }
    ?.let { adoptable ->
      adoptable.implicitlyAdoptedProtocols.map { UmlRelation.ImplicitAdoption(adoptable, it) }
    }

}
