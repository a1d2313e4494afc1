// Stand-in for the C-family engine: a member (method, property, ...) of an Objective-C class.
package com.jetbrains.cidr.lang.symbols.objc

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCSymbol

abstract class OCMemberSymbolImpl : OCSymbol {
  var containingFile: VirtualFile? = null
    private set
  var complexOffset: Long = 0
    private set
  private var myName: String? = null
  var attributes: List<Any> = emptyList()
    private set
  var parent: OCClassSymbol? = null
    private set

  @Deprecated("for serialization only")
  constructor()

  constructor(file: VirtualFile?, complexOffset: Long, name: String?, attributes: List<Any>, parent: OCClassSymbol?) {
    this.containingFile = file
    this.complexOffset = complexOffset
    this.myName = name
    this.attributes = attributes
    this.parent = parent
  }

  override fun getName(): String? = myName

  open fun isStatic(): Boolean = false

  open val language: Language?
    get() = null
}
