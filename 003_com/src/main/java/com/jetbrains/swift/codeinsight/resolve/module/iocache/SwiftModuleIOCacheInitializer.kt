/*
 * When the application starts, this switches to the EDT and asks for the SwiftModuleIOCache
 * service asynchronously, so the service is created early. The returned instance is not used.
 */
package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.ide.ApplicationInitializedListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.ComponentManagerEx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class SwiftModuleIOCacheInitializer: ApplicationInitializedListener {
  override suspend fun execute(asyncScope: CoroutineScope) {
    withContext(Dispatchers.EDT) {
      val application = ApplicationManager.getApplication() as ComponentManagerEx
      application.getServiceAsync(SwiftModuleIOCache::class.java)
    }
  }
}
