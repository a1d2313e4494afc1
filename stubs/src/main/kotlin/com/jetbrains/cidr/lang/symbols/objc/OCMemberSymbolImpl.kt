// Stand-in for the C-family engine: a member (method, property, ...) of an Objective-C class.
package com.jetbrains.cidr.lang.symbols.objc

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCSymbol

abstract class OCMemberSymbolImpl : OCSymbol {
  @JvmField protected var myFile: VirtualFile? = null
  @JvmField protected var myComplexOffset: Long = 0
  /** The stored name ("" when none was given). */
  @JvmField protected var myName: String = ""
  private var myAttributes: List<String> = emptyList()
  private var myParent: OCClassSymbol? = null

  @Deprecated("for serialization only")
  constructor()

  constructor(file: VirtualFile?, complexOffset: Long, name: String?, attributes: List<String>, parent: OCClassSymbol?) {
    this.myFile = file
    this.myComplexOffset = complexOffset
    this.myName = name ?: ""
    this.myAttributes = attributes
    this.myParent = parent
  }

  override fun getAttributes(): List<String> = myAttributes

  override fun getName(): String? = myName.ifEmpty { null }

  override fun getContainingFile(): VirtualFile? = myFile

  override fun getComplexOffset(): Long = myComplexOffset

  override fun getParent(): OCClassSymbol? = myParent

  /** The declaring element: in the symbol's file, the innermost element of getPsiElementClass() at the symbol's offset. */
  override fun locateDefinition(project: com.intellij.openapi.project.Project?): com.intellij.psi.PsiElement? {
    val file = containingFile ?: return null
    val psiFile = project?.let { com.intellij.psi.PsiManager.getInstance(it).findFile(file) } ?: return null
    var element = psiFile.findElementAt(offset)
    while (element != null && element !is com.intellij.psi.PsiFile && !psiElementClass.isInstance(element)) element = element.parent
    return if (element is com.intellij.psi.PsiFile) null else element
  }

  open fun isStatic(): Boolean = false

  open val language: Language?
    get() = null
}
