/*
 * Feeds Swift module names to a processor: a module, its dotted parent modules and their
 * module-map dependencies, with each name handled at most once through a visited set shared across
 * the walk. A false from the processor stops the walk and is returned to the caller, while true
 * means every reachable name was handled.
 */
@file:JvmName("SwiftModuleDependenciesImportUtils")

package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.openapi.progress.ProgressManager
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapWalker
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapWalker.ProcessingState
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.util.Collections

private val GLOBALLY_DEFAULT_MODULE_NAMES: List<String> = Collections.unmodifiableList(listOf("Swift"))

fun appendDefaultImports(modules: MutableCollection<String>) {
  modules.addAll(GLOBALLY_DEFAULT_MODULE_NAMES)
}

/**
 * Process module and its dependencies.
 */
fun processModuleAndDependencies(moduleName: String, configuration: OCResolveConfiguration, processor: Processor<String>): Boolean {
  return processModuleAndDependencies(moduleName, ProcessingState(configuration), processor)
}

fun processModuleAndDependencies(moduleName: String, state: ProcessingState, processor: Processor<String>): Boolean {
  return processModuleHierarchyAndDependencies(moduleName, state, processor, HashSet())
}

/**
 * Process module, its parent samples (Module.CoreData if Module.CoreData.Stats is passed)
 * and their dependencies.
 */
private fun processModuleHierarchyAndDependencies(moduleName: String, state: ProcessingState, processor: Processor<String>, visited: MutableSet<String>): Boolean {
  var moduleName = moduleName
  // Walks shorter prefixes after each successful step, so "A.B.C" processes "A.B.C", then "A.B",
  // then "A", and returns true after "A".
  while (processModuleAndClangDependencies(moduleName, state, processor, visited)) {
    val dotIdx = moduleName.lastIndexOf('.')
    if (dotIdx == -1) return true
    moduleName = moduleName.substring(0, dotIdx)
  }

  return false
}

private fun processModuleAndClangDependencies(moduleName: String, state: ProcessingState, processor: Processor<String>, visited: MutableSet<String>): Boolean {
  ProgressManager.checkCanceled()
  // An already visited name is skipped but still counts as success.
  if (visited.add(moduleName)) {
    if (!processor.process(moduleName)) return false
    val project = state.configuration.project
    // Dependencies are marked visited too, so a parent already reached as a dependency is skipped
    // later in the hierarchy walk.
    return ModuleMapWalker.buildModuleProcessor(project).setProcessingState(state).setModule(moduleName).process { moduleSymbol -> !visited.add(moduleSymbol.qualifiedName) || processor.process(moduleSymbol.qualifiedName) }
  }
  return true
}
