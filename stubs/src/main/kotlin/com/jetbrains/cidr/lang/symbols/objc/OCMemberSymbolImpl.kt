// Stand-in for the C-family engine: a member (method, property, ...) of an Objective-C class.
package com.jetbrains.cidr.lang.symbols.objc

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCSymbol

abstract class OCMemberSymbolImpl : OCSymbol {
  private var myFile: VirtualFile? = null
  private var myComplexOffset: Long = 0
  private var myName: String? = null
  var attributes: List<Any> = emptyList()
    private set
  private var myParent: OCClassSymbol? = null

  @Deprecated("for serialization only")
  constructor()

  constructor(file: VirtualFile?, complexOffset: Long, name: String?, attributes: List<Any>, parent: OCClassSymbol?) {
    this.myFile = file
    this.myComplexOffset = complexOffset
    this.myName = name
    this.attributes = attributes
    this.myParent = parent
  }

  override fun getName(): String? = myName

  override fun getContainingFile(): VirtualFile? = myFile

  override fun getComplexOffset(): Long = myComplexOffset

  override fun getParent(): OCClassSymbol? = myParent

  open fun isStatic(): Boolean = false

  open val language: Language?
    get() = null
}
