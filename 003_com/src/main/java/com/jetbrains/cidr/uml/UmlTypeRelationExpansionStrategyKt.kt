/*
 * Checks whether a UML category is enabled by passing its wrapped diagram category to the manager.
 */
@file:JvmName("UmlTypeRelationExpansionStrategyKt")

package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramNodeContentManager

internal fun DiagramNodeContentManager.hasEnabled(category: UmlDiagramCategory): Boolean =
  isCategoryEnabled(category.diagramCategory)
