/*
 * Gives the symbol-building worker an extra task provider built by SwiftCacheBuilder from every
 * file in the initial building info.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.symbols.symtable.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.OCWorkerActivity
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCacheBuilder

class SwiftSymbolBuildingActivity : OCWorkerActivity() {
  override fun getProvider(project: Project, indicator: ProgressIndicator, userData: OCInitialBuildingInfo): OCWorkerActivity.AdditionalTaskProvider<*>? {
    // Throws if the building info returns no file list.
    val allFiles = userData.getAllFiles()!!
    return SwiftCacheBuilder.getProvider(project, indicator, allFiles)
  }
}
