// Stand-in for the C-family engine: the compiler kind of Xcode's clang.
package com.jetbrains.cidr.lang.workspace.compiler

object AppleClangCompilerKind : OCCompilerKind {
  override fun getDisplayName(): String = "Apple Clang"
}
