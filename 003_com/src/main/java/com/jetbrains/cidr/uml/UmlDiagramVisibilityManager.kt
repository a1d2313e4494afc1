package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramVisibilityManager

/**
 * Filters diagram types and members by their access level: everything at or above the current
 * level is shown. The levels run from the most open to the most restricted.
 */
class UmlDiagramVisibilityManager : DiagramVisibilityManager() {
  enum class VisibilityLevel {
    Open, Public, Internal, FilePrivate, Private
  }

  var currentVisibilityLevel: VisibilityLevel = VisibilityLevel.Private

  val visibilityLevels: Array<VisibilityLevel> get() = VisibilityLevel.values()

  fun getVisibilityLevel(element: Any?): VisibilityLevel? = (element as? AccessProtected)?.visibilityLevel

  fun allowsAccessTo(element: AccessProtected): Boolean = element.visibilityLevel <= currentVisibilityLevel
}
