/*
 * Holds a declaration to inline together with its optional name, which falls back to empty, and
 * reaches the project through the declaration.
 */
package com.jetbrains.swift.refactoring.inline

import com.intellij.openapi.project.Project
import com.jetbrains.swift.psi.SwiftPsiElement

abstract class SwiftInlineDeclarationData(private val _name: String?) {

  abstract val declaration: SwiftPsiElement

  val name: String
    get() = _name ?: ""

  val project: Project
    get() = declaration.project
}
