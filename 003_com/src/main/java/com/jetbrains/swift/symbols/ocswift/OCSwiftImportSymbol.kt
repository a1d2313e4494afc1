/*
 * Represents a module import in Swift code as an Objective-C module import symbol that reports
 * Swift as its language.
 */
package com.jetbrains.swift.symbols.ocswift

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbolOffsetUtil
import com.jetbrains.cidr.lang.symbols.objc.OCModuleImportSymbol
import com.jetbrains.swift.SwiftLanguage

class OCSwiftImportSymbol : OCModuleImportSymbol, OCSwiftSymbol {
  @Deprecated("for serialization only")
  constructor() : super()

  /**
   * The text offset passed up is derived from the given offset by OCSymbolOffsetUtil, so callers
   * supply only one position.
   */
  constructor(file: VirtualFile?, offset: Long, moduleName: QualifiedName) : super(file, offset, moduleName, OCSymbolOffsetUtil.getTextOffset(offset))

  override fun getLanguage(): Language = SwiftLanguage.INSTANCE
}
