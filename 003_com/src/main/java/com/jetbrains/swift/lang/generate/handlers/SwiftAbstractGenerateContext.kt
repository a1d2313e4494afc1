/*
 * Holds the target type declaration and its symbol, and derives once at construction its file,
 * project, a SwiftPlace for resolution and the inheritance service bound to that place.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftTypeSymbol

abstract class SwiftAbstractGenerateContext(val declaration: SwiftTypeDeclaration, val symbol: SwiftTypeSymbol) {
    val file: PsiFile = declaration.containingFile
    val project: Project = declaration.project
    val context = SwiftPlace.of(file)
    val inheritanceService = SwiftInheritanceService.getInstance(context)
}
