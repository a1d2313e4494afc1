/*
 * Lookup scope over a module's global symbols under one resolve configuration. Its surrounding
 * scope is a GlobalReferenceContext for the same file and module, which offers just the module
 * symbol itself.
 */
package com.jetbrains.swift.psi.impl

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftFile

internal class ModuleReferenceContext(val file: SwiftFile,
                                      val module: SwiftModule,
                                      val configuration: OCResolveConfiguration) : ReferenceContext {
  companion object {
    /**
     * Returns null when the file has no Swift module under the given configuration.
     */
    fun newInstanceFromFile(file: SwiftFile,
                            configuration: OCResolveConfiguration): ModuleReferenceContext? {
      return SwiftModuleUtil.getModuleForSwiftFile(file, configuration)?.let {
        ModuleReferenceContext(file, it, configuration)
      }
    }
  }

  override fun getSurroundingContext(): ReferenceContext {
    return GlobalReferenceContext(file, module)
  }
  override fun processMembers(processor: SwiftSymbolProcessor): Boolean {
    // Symbols come from the resolve service keyed by configuration and module name, and each call
    // starts a fresh ProcessingContext.
    return SwiftResolveService.getInstance(file.project)
      .getGlobalSymbolsForModule(configuration, module.name)
      .process(processor, SwiftGlobalSymbols.ProcessingContext())
  }
}
