package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Tells where a symbol's declarations come from: an Objective-C module seen from Swift (its symbols are converted
 * ones), or the interface of a Swift library module.
 */
object SwiftObjcModuleDetector {
  /** The symbol stands for an Objective-C declaration (or is declared in a C-family file). */
  @JvmStatic
  fun isInWrappedObjCModule(symbol: SwiftSymbol, project: Project): Boolean {
    if (symbol is SwiftObjcDelegateSymbol) return true
    val file = symbol.containingFile ?: return false
    return file.extension in OBJC_EXTENSIONS
  }

  /** The file is a module interface read from a Swift library (not project source). */
  @JvmStatic
  fun isSwiftLibraryModule(file: VirtualFile?): Boolean = file != null && SwiftModuleIOCacheUtils.isLibraryModuleFile(file)

  private val OBJC_EXTENSIONS = setOf("h", "hh", "hpp", "m", "mm", "apinotes", "modulemap")
}
