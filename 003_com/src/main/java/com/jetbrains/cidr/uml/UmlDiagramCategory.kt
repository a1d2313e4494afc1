package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramCategory
import com.jetbrains.cidr.uml.util.UmlDiagramBundle

/**
 * The content categories of the UML diagram: member kinds shown inside a node, and the relation
 * kinds the expanders add only while their category is enabled.
 */
enum class UmlDiagramCategory(messageKey: String) {
  Properties("category.properties"),
  Methods("category.methods"),
  Constructors("category.constructors"),
  NestedTypes("category.nested.types"),
  ImplementationExtensions("category.implementation.extensions"),
  ProtocolExtensions("category.protocol.extensions"),
  ImplicitAdoptions("category.implicit.adoptions");

  val diagramCategory: DiagramCategory = DiagramCategory({ UmlDiagramBundle.message(messageKey) }, null, true)
}
