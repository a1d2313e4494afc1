package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/**
 * The SDK a resolve configuration compiles against (platform, architecture, Swift version, target triple), which
 * names the library modules SourceKit reads for it. One per project; the Xcode side subclasses [SdkInfoManagerImpl].
 */
interface SdkInfoManager {
  fun getSdkInfo(configuration: OCResolveConfiguration): SdkInfo

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SdkInfoManager =
      project.getService(SdkInfoManager::class.java) ?: DefaultSdkInfoManagers.forProject(project)

    @JvmStatic
    fun getSdkInfoOf(configuration: OCResolveConfiguration): SdkInfo = getInstance(configuration.project).getSdkInfo(configuration)
  }
}

/** The plain manager used for projects where no other manager is registered (a host without Xcode). */
internal object DefaultSdkInfoManagers {
  private val managers = java.util.WeakHashMap<Project, SdkInfoManager>()

  @Synchronized
  fun forProject(project: Project): SdkInfoManager = managers.getOrPut(project) {
    Disposer.register(project) { synchronized(DefaultSdkInfoManagers) { managers.remove(project) } }
    SdkInfoManagerImpl()
  }
}
