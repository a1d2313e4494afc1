package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * What every symbol is built from: its project and file, name, name offset, attributes and containing member.
 */
class SymbolProps(
  @JvmField val projectFile: SwiftContext,
  @JvmField val name: String,
  @JvmField val offset: Int,
  @JvmField val attributes: SwiftAttributesInfo,
  @JvmField val context: SwiftMemberSymbol?
) {
  /** The props of an existing symbol, for a copy of it (with applied defaults, a wrapper, ...). */
  constructor(symbol: SwiftSymbol) : this(symbol, symbol.name, symbol.swiftAttributes)

  /** The props of an existing symbol under another name and attributes. */
  constructor(symbol: SwiftSymbol, name: String, attributes: SwiftAttributesInfo) :
    this(symbol.projectFile, name, symbol.offset, attributes, symbol.context)

  /**
   * The props of a symbol standing for a C-family declaration, from its project, file and complex offset (the
   * text offset in the low bits).
   */
  constructor(project: Project, file: VirtualFile?, name: String, complexOffset: Long, attributes: SwiftAttributesInfo,
              context: SwiftMemberSymbol?) :
    this(SwiftContext.interned(file, project), name, complexOffset.toInt(), attributes, context)

  override fun toString(): String = "SymbolProps($name@$offset)"
}
