/*
 * Defines strategies that collect the relations to add around a given type, plus a factory for the
 * default set. Three default expanders are singletons, and the other four need the content
 * manager.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramNodeContentManager

interface UmlTypeRelationExpansionStrategy {

  fun expandRelations(type: UmlDiagramSeed.UmlType): List<UmlRelation>?

  companion object {

    fun createDefaultExpanders(contentManager: DiagramNodeContentManager): Set<UmlTypeRelationExpansionStrategy> =
      setOf(
        ConformanceExpander,
        InheritanceExpander,
        ExtensionExpander,
        NestedTypesExpander(contentManager),
        ImplementationExtensionExpander(contentManager),
        ProtocolExtensionExpander(contentManager),
        ImplicitAdoptionExpander(contentManager)
      )
  }
}
