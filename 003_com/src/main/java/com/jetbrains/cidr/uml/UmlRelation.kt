/*
 * Models the relations drawn between UML types as a sealed hierarchy. Each subclass fixes which
 * seed kinds may appear at its two ends and passes one shared edge-info singleton to the base
 * class. That singleton decides the line style, the target arrow and any label. Because the
 * subclasses are data classes, two relations with the same endpoints compare equal.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.DiagramRelationshipInfoAdapter
import com.intellij.diagram.presentation.DiagramLineType
import com.jetbrains.cidr.uml.util.UmlDiagramBundle
import java.awt.Shape

/**
 * Every subclass supplies a fixed info object, so all relations of one kind render identically.
 */
sealed class UmlRelation(val info: DiagramRelationshipInfo) {
  abstract val from: UmlDiagramSeed.UmlType
  abstract val to: UmlDiagramSeed.UmlType

  data class Extension(
    override val from: UmlDiagramSeed.Extension,
    override val to: UmlDiagramSeed.ExtendableType,
  ) : UmlRelation(ExtensionEdgeInfo)

  data class NestedType(
    override val from: UmlDiagramSeed.SupportingNestedTypes,
    override val to: UmlDiagramSeed.SupportingNestedTypes,
  ) : UmlRelation(NestedTypeEdgeInfo)

  data class Realization(
    override val from: UmlDiagramSeed.Implementation,
    override val to: UmlDiagramSeed.Protocol,
  ) : UmlRelation(RealizationEdgeInfo)

  /**
   * Generalization is the only relation that accepts any UmlType at both ends.
   */
  data class Generalization(
    override val from: UmlDiagramSeed.UmlType,
    override val to: UmlDiagramSeed.UmlType,
  ) : UmlRelation(GeneralizationEdgeInfo)

  data class ImplicitAdoption(
    override val from: UmlDiagramSeed.ImplicitlyAdoptable,
    override val to: UmlDiagramSeed.Protocol,
  ) : UmlRelation(ImplicitAdoptionEdgeInfo)

  object GeneralizationEdgeInfo : DiagramRelationshipInfoAdapter("GENERALIZATION") {
    override fun getTargetArrow(): Shape = DELTA
  }

  /**
   * Realization, Extension and ImplicitAdoption all use a dashed line with an ANGLE arrow. They
   * differ only in their name and label.
   */
  object RealizationEdgeInfo : DiagramRelationshipInfoAdapter(
    "REALIZATION",
    DiagramLineType.DASHED
  ) {
    override fun getTargetArrow(): Shape = ANGLE
  }

  object NestedTypeEdgeInfo : DiagramRelationshipInfoAdapter("NESTED_TYPE") {
    override fun getTargetArrow(): Shape = INNER_CLASS_ARROW
  }

  /**
   * Extension is the only edge that carries a text label, which is resolved from the bundle.
   */
  object ExtensionEdgeInfo : DiagramRelationshipInfoAdapter(
    "EXTENSION",
    DiagramLineType.DASHED,
    UmlDiagramBundle.message("relation.label.extends")
  ) {
    override fun getTargetArrow(): Shape = ANGLE
  }

  object ImplicitAdoptionEdgeInfo : DiagramRelationshipInfoAdapter(
    "IMPLICIT_PROTOCOL_ADOPTION",
    DiagramLineType.DASHED
  ) {
    override fun getTargetArrow(): Shape = ANGLE
  }
}
