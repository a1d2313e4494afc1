/*
 * For a seed type that supports nested types, adds a NestedType edge from it to each nested type's
 * type, while the nested-types category is enabled.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramNodeContentManager
import com.jetbrains.cidr.uml.UmlDiagramSeed.SupportingNestedTypes
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

class NestedTypesExpander(
  private val contentManager: DiagramNodeContentManager,
) : UmlTypeRelationExpansionStrategy {

  /**
   * Returns null, not an empty list, if any of the three checks fails.
   */
  override fun expandRelations(type: UmlType): List<UmlRelation>? = (type as? SupportingNestedTypes)?.let {
    it.takeIf { it.isSeed }
      ?.takeIf { contentManager.hasEnabled(UmlDiagramCategory.NestedTypes) }
      ?.nestedTypes
      ?.map { nestedType ->
        UmlRelation.NestedType(
          type,
          nestedType.type
        )
      }
  }

}
