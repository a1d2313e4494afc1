/*
 * Keeps a symbol's project context out of serialization; the props constructor sets it through
 * init, while the no-arg constructor needs init before the context is read.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftContextInitializable

abstract class SwiftSymbolBaseWithFile : SwiftSymbolBase, SwiftContextInitializable {
  @Transient
  final override lateinit var projectFile: SwiftContext

  final override fun init(projectFile: SwiftContext) {
    // A non-synthetic symbol must get a context that has a virtual file.
    assert(!isSynthetic && projectFile.virtualFile != null || isSynthetic)
    this.projectFile = projectFile
  }

  @Deprecated("for serialization only")
  constructor() : super()

  constructor(props: SymbolProps) : super(props) {
    init(props.projectFile)
  }
}
