/*
 * Carries the inputs for one generated description: the target file, the ordered properties, the
 * type name and the specifiers.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.PsiFile
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.EnumSet

class SwiftGenerateDescriptionElement(
  val file: PsiFile,
  val properties: List<SwiftVariableSymbol>,
  val typeName: String,
  val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>
)
