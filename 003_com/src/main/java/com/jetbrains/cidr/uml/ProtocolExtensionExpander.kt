/*
 * For a seed protocol, adds an Extension edge from each of its extensions to the protocol, but
 * only while the protocol-extensions category is enabled.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramNodeContentManager
import com.jetbrains.cidr.uml.UmlDiagramSeed.ExtendableProtocol
import com.jetbrains.cidr.uml.UmlDiagramSeed.ExtendableType
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

class ProtocolExtensionExpander(
  private val contentManager: DiagramNodeContentManager,
) : UmlTypeRelationExpansionStrategy {

  /**
   * Null on a type that is not an ExtendableProtocol, is not a seed, or has the category off; as
   * in ExtensionExpander, edges run from extension to extended type.
   */
  override fun expandRelations(type: UmlType): List<UmlRelation>? = (type as? ExtendableProtocol)?.let {
    it.takeIf { it.isSeed }
      ?.takeIf { contentManager.hasEnabled(UmlDiagramCategory.ProtocolExtensions) }
      ?.allExtensions
      ?.map { extension ->
        UmlRelation.Extension(
          extension,
          type as ExtendableType,
        )
      }
  }

}
