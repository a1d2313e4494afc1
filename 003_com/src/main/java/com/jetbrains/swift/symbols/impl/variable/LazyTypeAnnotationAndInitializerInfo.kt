/*
 * Resolves a variable's annotated type lazily from source. Only the context and the offset of the
 * type element are stored, and every query finds the SwiftTypeElement at that offset again.
 * Queries fall back to UNKNOWN, null or false when no element is found there. The context is
 * transient, so it must be set through init before queries after deserialization. updateOffset
 * keeps the offset in step with text edits.
 */
package com.jetbrains.swift.symbols.impl.variable

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.psi.SwiftEllipsis
import com.jetbrains.swift.psi.SwiftInoutTypeElement
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

class LazyTypeAnnotationAndInitializerInfo : AbstractTypeAnnotationAndInitializerInfo, SwiftContextInitializable {
  @Deprecated("for serialization only")
  constructor() : super()

  constructor(initializer: SwiftVariableTypeInfo?, projectFile: SwiftContext, offset: Int) : super(initializer) {
    myProjectFile = projectFile
    myOffset = offset
  }

  override val projectFile: SwiftContext get() = myProjectFile

  /**
   * getType returns the element's own type, while getDeclaredType builds one through
   * SwiftBuildingService.
   */
  override fun getType(symbol: SwiftSymbol): SwiftType = findTypeElement()?.getType() ?: SwiftType.UNKNOWN

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? =
    findTypeElement()?.let { SwiftBuildingService.getInstance().buildType(it) }

  private fun findTypeElement(): SwiftTypeElement? = SwiftPsiUtil.findPsi(containingFile, project, SwiftTypeElement::class.java, myOffset)

  override fun isInout(): Boolean = findTypeElement() is SwiftInoutTypeElement

  override fun isVariadic(): Boolean {
    val typeElement = findTypeElement() ?: return false
    val parent: PsiElement? = typeElement.parent

    // This holds only when the element's direct parent is a type annotation and an ellipsis
    // follows that annotation among its siblings.
    val isVariadic = parent is SwiftTypeAnnotation && PsiTreeUtil.getNextSiblingOfType(parent, SwiftEllipsis::class.java) != null
    if (isVariadic) {
      // Currently, a variadic lazy type annotation is considered impossible
      OCLog.LOG.error("ellipsis found for LazyTypeAnnotationAndInitializerInfo. Currently, it's considered impossible")
    }

    return isVariadic
  }

  override fun updateOffset(start: Int, lengthShift: Int) {
    super.updateOffset(start, lengthShift)
    // Only offsets strictly after the edit start move. For example, offset 40 with an edit at 10
    // shifting by 5 becomes 45, while offset 10 stays put.
    if (myOffset > start) myOffset += lengthShift
  }

  override fun init(projectFile: SwiftContext) {
    assert(projectFile.virtualFile != null)
    myProjectFile = projectFile
  }

  /**
   * This field is not serialized, and reading it before the constructor or init sets it throws,
   * since it is lateinit.
   */
  @Transient
  private lateinit var myProjectFile: SwiftContext

  private var myOffset: Int = 0
}
