/*
 * Turns a relation into a diagram edge by resolving both endpoint types to nodes through the
 * finder, returning null if either is absent.
 */
@file:JvmName("UmlRelationKt")

package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramEdgeBase

internal inline fun UmlRelation.toEdge(nodeFinder: (UmlDiagramSeed.UmlType) -> UmlDiagramNode?): DiagramEdge<UmlDiagramSeed>? {
  val source = nodeFinder(from) ?: return null
  val target = nodeFinder(to) ?: return null

  return object : DiagramEdgeBase<UmlDiagramSeed>(source, target, info) {}
}
