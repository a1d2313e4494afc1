/*
 * Links an extension to the type it extends with a single Extension edge; any other type yields
 * null.
 */
package com.jetbrains.cidr.uml

import com.jetbrains.cidr.uml.UmlDiagramSeed.Extension
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

object ExtensionExpander : UmlTypeRelationExpansionStrategy {

  override fun expandRelations(type: UmlType): List<UmlRelation>? = (type as? Extension)?.let { extension ->
    listOf(UmlRelation.Extension(type, extension.baseType))
  }

}
