/*
 * Supplies fixed defaults for the built-in objc attribute: its name, its built-in flag and empty
 * generics. Implementers still provide the rename flag, the objc name and the signature.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.types.SwiftType

interface SwiftSymbolAttributeObjc : SwiftSymbolAttribute {

  override val name: String
    get() = "objc"

  override val isBuiltIn: Boolean
    get() = true

  /**
   * Stays empty, which matches hasExplicitGenerics being false.
   */
  override val explicitGenericArguments: List<SwiftType>
    get() = emptyList()

  override val hasExplicitGenerics: Boolean
    get() = false

  val isRenamed: Boolean


  /**
   * Name of the objc entity.
   */
  @get:NlsSafe
  val objcName: String?


  /**
   * Signature of the objc entity.
   */
  @get:NlsSafe
  val objcSignature: List<String>

  /**
   * Ignores the project and file arguments and always returns an empty result, so no type symbol
   * is found for this attribute.
   */
  override fun advancedResolve(project: Project, file: VirtualFile?): SwiftResolveResult<out SwiftTypeSymbol> {
    return SwiftResolveResult.empty()
  }
}
