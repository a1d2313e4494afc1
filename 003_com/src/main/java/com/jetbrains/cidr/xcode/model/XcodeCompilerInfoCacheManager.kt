package com.jetbrains.cidr.xcode.model

import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache

/** Gives the compiler-info cache of the Xcode workspace and writes it out or drops it. */
interface XcodeCompilerInfoCacheManager {
  fun getCompilerInfoCache(): CompilerInfoCache

  fun serializeCache()

  fun reset()
}
