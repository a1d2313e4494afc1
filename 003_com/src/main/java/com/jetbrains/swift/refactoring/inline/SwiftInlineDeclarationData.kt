package com.jetbrains.swift.refactoring.inline

import com.intellij.openapi.project.Project
import com.jetbrains.swift.psi.SwiftPsiElement

internal abstract class SwiftInlineDeclarationData(private val _name: String?) {

  abstract fun getDeclaration(): SwiftPsiElement

  /**
   * A null name yields an empty string, never null.
   */
  fun getName(): String = _name ?: ""

  fun getProject(): Project {
    return getDeclaration().project
  }
}
