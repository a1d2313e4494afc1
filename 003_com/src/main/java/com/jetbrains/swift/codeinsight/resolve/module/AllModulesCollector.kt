/*
 * Forces every module found for the configuration to be resolved by calling getModule on each name
 * and discarding the result. On the dispatch thread the names are walked one by one, and the
 * elapsed time is logged as an error outside unit tests and cache building. On any other thread,
 * names are split into chunks of 300, each resolved in a coroutine under a read action, and the
 * caller blocks until all finish.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Computable
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.zipcache.CidrZipBackedCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class AllModulesCollector(val modules: ConfigurationModules) {

  fun loadAllModules() {
    val configuration = modules.configuration
    val project = configuration.project
    val allModules = SourceKitLibraryModuleManager.getService(project).findAllModulesForConfiguration(configuration)

    // The concurrent path asserts it is off the dispatch thread, so the dispatch thread must take
    // the sequential path.
    if (ApplicationManager.getApplication().isDispatchThread) {
      loadAllModulesSynchronously(allModules)
    }
    else {
      loadAllModulesConcurrently(allModules)
    }
  }

  private fun loadAllModulesSynchronously(allModules: List<QualifiedName>) {
    val start = System.currentTimeMillis()

    allModules.forEach { moduleName ->
      modules.getModule(moduleName)
    }

    val time = System.currentTimeMillis() - start

    if (!ApplicationManager.getApplication().isUnitTestMode && !CidrZipBackedCache.buildingCache) {
      OCLog.LOG.error("Please, don't load all modules from under write action. Took $time ms")
    }
  }

  private fun loadAllModulesConcurrently(allModules: List<QualifiedName>) {
    ApplicationManager.getApplication().assertIsNonDispatchThread()

    // This may be null when no progress is running, and then every cancellation check below is
    // skipped.
    val progressIndicator = ProgressManager.getInstance().progressIndicator

    allModules.forEachConcurrently(progressIndicator) { moduleName ->
      ApplicationUtil.tryRunReadAction(Computable<Unit> {
        modules.getModule(moduleName)
      })
    }
  }

  private fun <T> List<T>.forEachConcurrently(progressIndicator: ProgressIndicator?, block: (T) -> Unit) {
    // For example, 650 names give chunks of 300, 300 and 50, so three coroutines run; runBlocking
    // returns only after all three complete.
    runBlocking(Dispatchers.Default) {
      // each chunk of 300 elements is processed in its own coroutine
      chunked(300).forEach { chunk ->
        launch {
          chunk.forEach { element ->
            progressIndicator?.checkCanceled()
            block(element)
          }
        }
      }
    }

    // This check runs once more after all coroutines have joined, so a cancellation near the end
    // still reaches the caller.
    progressIndicator?.checkCanceled()
  }
}
