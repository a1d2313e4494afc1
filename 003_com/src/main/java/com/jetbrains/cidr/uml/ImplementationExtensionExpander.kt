/*
 * For a seed implementation, adds an Extension edge from each of its extensions to it, but only
 * while the implementation-extensions category is enabled.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramNodeContentManager
import com.jetbrains.cidr.uml.UmlDiagramSeed.ExtendableImplementation
import com.jetbrains.cidr.uml.UmlDiagramSeed.ExtendableType
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

class ImplementationExtensionExpander(
  private val contentManager: DiagramNodeContentManager,
) : UmlTypeRelationExpansionStrategy {

  /**
   * Null when the type is not an ExtendableImplementation, is not a seed, or the category is off;
   * edges point from the extension to the extended type.
   */
  override fun expandRelations(type: UmlType): List<UmlRelation>? = (type as? ExtendableImplementation)?.let {
    it.takeIf { it.isSeed }
      ?.takeIf { contentManager.hasEnabled(UmlDiagramCategory.ImplementationExtensions) }
      ?.allExtensions
      ?.map { extension ->
        UmlRelation.Extension(
          extension,
          type as ExtendableType,
        )
      }
  }

}
