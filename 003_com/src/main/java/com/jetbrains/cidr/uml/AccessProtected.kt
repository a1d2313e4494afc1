package com.jetbrains.cidr.uml

/**
 * Note that nested types and members of extensions are open by default unless they're [private][AccessPrivate]
 */
interface AccessProtected {
  /**
   * Defaults to Open; an implementer can still override this getter.
   */
  val visibilityLevel: UmlDiagramVisibilityManager.VisibilityLevel
    get() = UmlDiagramVisibilityManager.VisibilityLevel.Open
}
