/*
 * A plain, unqualified global type reference bound to a member symbol. It reports no qualifier, no
 * explicit generics and no qualifier role, and it derives both its project file and its PSI
 * context from other state.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftSimpleGlobalTypeReferenceImpl : SwiftGlobalTypeReference {
  /**
   * Reads through memberContext, so it throws if memberContext has not been assigned yet.
   */
  override val projectFile: SwiftContext
    get() = memberContext.projectFile

  override lateinit var memberContext: SwiftMemberSymbol

  /**
   * Turns containingFile into a PSI file through the project's PsiManager, giving null when there
   * is no containing file or no PSI file is found for it.
   */
  override fun getContext(): PsiElement? {
      val virtualFile = containingFile
      return virtualFile?.let { PsiManager.getInstance(project).findFile(it) }
    }

  /**
   * This constructor leaves the lateinit memberContext and placeInfo unset, and reading either one
   * before it is assigned throws.
   */
  @Deprecated("for serialization only")
  constructor()

  constructor(text: String, memberContext: SwiftMemberSymbol, placeInfo: SwiftTypeReference.Place) : super(text) {
    this.memberContext = memberContext
    this.placeInfo = placeInfo
  }

  override lateinit var placeInfo: SwiftTypeReference.Place

  override val hasExplicitGenerics: Boolean
    get() = false

  override val explicitGenericArguments: List<SwiftType>
    get() = emptyList()

  override val qualifier: SwiftTypeReference?
    get() = null

  override val isQualifier: Boolean
    get() = false
}
