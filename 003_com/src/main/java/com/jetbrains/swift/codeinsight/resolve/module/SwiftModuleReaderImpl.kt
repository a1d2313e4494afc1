/*
 * Reads the text interface of a Swift module from SourceKit for one resolve configuration, and
 * turns every failure into an unknown-module result. readModule chooses the read options, and
 * invokeReadingAndWait collects compile arguments inside a read action. scheduleReading lets
 * concurrent requests for the same module id share one in-flight future, so only the thread that
 * publishes it does the work. doReadModule calls SourceKit with retries and strips `///` lines for
 * the Swift and SwiftUI modules. For the Swift module it also fetches per-group texts. Every
 * result is reported to the statistics collector during a module-cache building session.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.application
import com.intellij.util.ExceptionUtil
import com.intellij.util.concurrency.FutureResult
import com.intellij.util.concurrency.annotations.RequiresReadLockAbsence
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.OCLog.LOG
import com.jetbrains.cidr.lang.modulemap.serialization.AppCodeModuleCacheBuildingSession
import com.jetbrains.cidr.lang.modulemap.symbols.impl.ModuleCacheBuilderStatisticsService
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.util.events.CidrEventSpan
import com.jetbrains.swift.SwiftSourceKitCompileArgumentsCollector
import com.jetbrains.swift.SwiftSourceKitCompileArgumentsCollector.ModuleReadOption
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.sourcekitd.SourceKitBlacklistedModulesProvider
import com.jetbrains.swift.sourcekitd.SourceKitService
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

open class SwiftModuleReaderImpl : SwiftModuleReader {

  companion object {
    /**
     * Matches a whole line whose first non-blank characters are `///`, including its newline,
     * because MULTILINE makes ^ match at each line start. For example, "  /// doc\nfunc f()"
     * becomes "func f()". A final `///` line with no trailing newline is not matched.
     */
    private val COMMENT_PATTERN = Pattern.compile("^[ \\t]*///.*\n", Pattern.MULTILINE)
  }

  /**
   * Holds one pending future per module while that read runs; scheduleReading removes the entry in
   * finally, so results are not kept here after a read ends.
   */
  private val myReadingModules = ConcurrentHashMap<SourcekitModuleId, FutureResult<SwiftModuleContent>>()
  /**
   * Counts doReadModule calls since the last getReadModulesCount.
   */
  private val moduleReadCounter = AtomicInteger()

  private fun invokeReadingAndWait(
    configuration: OCResolveConfiguration,
    module: SourcekitModuleId,
    vararg options: ModuleReadOption
  ): SwiftModuleContent {
    // Argument collection needs read access and is done in a short read action after a
    // cancellation check; a missing collector or null arguments yields an unknown module.
    val cmds = runReadAction {
      ProgressManager.checkCanceled()
      SwiftSourceKitCompileArgumentsCollector.findInstance(configuration)?.getArgumentsForModuleRead(module, configuration, *options)
    }
    if (cmds == null) {
      return unknownModule(module, configuration.project)
    }
    return invokeReadingAndWait(module, cmds, configuration.project)
  }

  @VisibleForTesting
  protected fun invokeReadingAndWait(
    module: SourcekitModuleId,
    args: List<String>,
    project: Project
  ): SwiftModuleContent {
    // If this thread did the read itself, the future is already done; otherwise it waits on
    // another thread's read while still honouring cancellation.
    val future = scheduleReading(module, args, project)

    try {
      return if (future.isDone) {
        future.get()
      }
      else {
        ProgressIndicatorUtils.awaitWithCheckCanceled(future)
      }
    }
    catch (e: Throwable) {
      // Cancellation is rethrown even when it is wrapped (for example, in an ExecutionException
      // from get). Any other failure is logged and degrades to an unknown module.
      val pce = ExceptionUtil.findCause<ProcessCanceledException?>(e, ProcessCanceledException::class.java)
      if (pce != null) {
        throw pce
      }

      OCLog.LOG.error("Error on reading " + module, e)
      return unknownModule(module, project)
    }
  }

  private fun scheduleReading(module: SourcekitModuleId, args: List<String>, project: Project): Future<SwiftModuleContent> {
    // A candidate future is made on each call but is stored only if no read of this module is
    // pending. If two threads race, putIfAbsent hands the losing thread the winning thread's
    // future.
    val computer: FutureResult<SwiftModuleContent> = FutureResult()
    var future = myReadingModules.get(module)
    if (future == null) {
      future = myReadingModules.putIfAbsent(module, computer)
      if (future == null) {
        future = computer
      }
    }
    // Only the thread whose own future was stored performs the read. Exceptions go into the future
    // so that waiting threads see them too.
    if (computer === future) {
      try {
        computer.set(doReadModule(module, args, project))
      }
      catch (e: Throwable) {
        computer.setException(e)
      }
      finally {
        myReadingModules.remove(module)
      }
    }

    return future
  }

  @RequiresReadLockAbsence
  override fun readModule(configuration: OCResolveConfiguration, moduleInfo: SourcekitModuleId): SwiftModuleContent {
    LOG.assertTrue(!application.isReadAccessAllowed(), "Swift modules should be never read under read lock")
    // Blacklisted module names return unknown without any SourceKit call.
    if (SourceKitBlacklistedModulesProvider.allBlacklistedModules.contains(moduleInfo.name)) {
      return unknownModule(moduleInfo, configuration.project)
    }

    if (moduleInfo.sdkInfo == null) {
      //custom module
      return invokeReadingAndWait(configuration, moduleInfo, ModuleReadOption.CUSTOM)
    }

    // try to read in SDK without modulemap
    if (!"iosmac".equals(moduleInfo.sdkInfo!!.sdkVariant)) {
      // Outside iosmac, an SDK-only read is accepted when it has non-blank text or any groups;
      // otherwise, or always for iosmac, the SDK+CUSTOM read below is used.
      val content = invokeReadingAndWait(configuration, moduleInfo, ModuleReadOption.SDK)
      val text = content.text
      if ((text != null && !text.isBlank()) || !content.groups.isEmpty()) {
        return content
      }
    }


    return invokeReadingAndWait(configuration, moduleInfo, ModuleReadOption.SDK, ModuleReadOption.CUSTOM)
  }

  private fun doReadModule(module: SourcekitModuleId, args: List<String>, project: Project): SwiftModuleContent {
    CidrEventSpan("swiftModule", "readFromSourceKit", module).use {
      // The counter is incremented once per doReadModule call, not once per attempt.
      moduleReadCounter.incrementAndGet()
      val isSwiftModule = module.name == SwiftNames.SWIFT_MODULE
      val isSwiftUIModule = module.name == SwiftNames.SWIFT_UI_MODULE
      val attemptsCount = if (isSwiftModule) 100 else 1
      // The range 0..attemptsCount is inclusive, so the Swift module gets up to 101 attempts and
      // other modules get 2. A success, or a missing SourceKit service, returns at once.
      for (i in 0..attemptsCount) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("read module " + module.name)
        }
        try {
          val sourceKit = SourceKitServiceManager.getInstance().sourceKit
          if (sourceKit == null) {
            if (AppCodeModuleCacheBuildingSession.isModuleMapBuildingSession()) {
              // This AssertionError is not caught here. It lands in the future via scheduleReading
              // and is then logged by invokeReadingAndWait, which returns unknown.
              throw AssertionError("Sourcekit failed to load!")
            }

            return unknownModule(module, project)
          }

          // A null group asks for the whole module text.
          var text = sourceKit.getModuleText(module.name, null, args)
          if (text != null) {
            if (isSwiftModule || isSwiftUIModule) {
              text = stripComments(text)
            }
          }

          if (isSwiftModule) {
            return createContent(text, getModuleGroups(sourceKit, module, args), project, module)
          }

          return createContent(text, emptyMap(), project, module)
        }
        catch (e: ExecutionException) {
          LOG.error("error while reading " + module, e)
        }
        catch (e: SourceKitException) {
          // Error kind 1 ends reading at once for any module except the Swift module; for the
          // Swift module it falls through to the message checks and retries.
          if (e.errorKind == 1 && !isSwiftModule) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("SourceKit crashed on module " + module.name)
            }
            return unknownModule(module, project)
          }
          val message = e.message
          // A "Could not load module" message stops retrying; other SourceKitExceptions and
          // ExecutionExceptions loop to the next attempt.
          if (message != null && message.startsWith("Could not load module")) {
            return unknownModule(module, project)
          }
          if (!StringUtil.isEmptyOrSpaces(message)) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("swift-read-module " + module.name + "): " + message)
            }
          }
        }
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("Stop retrieving " + module.name)
      }
      return unknownModule(module, project)
    }
  }

  private fun createContent(
    text: String?,
    groups: Map<String, CharSequence>,
    project: Project,
    moduleInfo: SourcekitModuleId
  ): SwiftModuleContent {
    val content = SwiftModuleContent.create(text, groups)
    logModule(project, moduleInfo, content)
    return content
  }

  private fun unknownModule(moduleInfo: SourcekitModuleId, project: Project): SwiftModuleContent {
    val content = SwiftModuleContent.unknown()
    logModule(project, moduleInfo, content)
    return content
  }

  private fun logModule(project: Project, moduleInfo: SourcekitModuleId, content: SwiftModuleContent) {
    // Reports happen only inside a module-map building session. The cast relies on KEY mapping to
    // a SwiftModuleStatisticsCollector.
    if (AppCodeModuleCacheBuildingSession.isModuleMapBuildingSession()) {
      val collector = ModuleCacheBuilderStatisticsService.getInstance(project).getCollector(SwiftModuleStatisticsCollectorFactory.KEY)
      (collector as SwiftModuleStatisticsCollector).reportModule(moduleInfo, content)
    }
  }

  private fun getModuleGroups(sourceKit: SourceKitService, module: SourcekitModuleId, args: List<String>): Map<String, CharSequence> {
    val moduleGroups = getModuleGroupNames(sourceKit, module)
    if (moduleGroups.isEmpty()) {
      return emptyMap()
    }

    // LinkedHashMap keeps SourceKit's group order; groups whose text comes back null are left out.
    val groups = LinkedHashMap<String, CharSequence>()
    for (group in moduleGroups) {
      val moduleText = sourceKit.getModuleText(module.name, group, args)
      if (moduleText != null) {
        val strippedText: String = stripComments(moduleText)
        groups.put(group, strippedText)
      }
    }
    return groups
  }

  private fun stripComments(text: String): String {
    return COMMENT_PATTERN.matcher(text).replaceAll("")
  }

  @Throws(ExecutionException::class)
  private fun getModuleGroupNames(sourceKit: SourceKitService, module: SourcekitModuleId): List<String> {
    try {
      // A SourceKitException while listing groups means no groups. An ExecutionException
      // propagates to doReadModule, which retries.
      val args = SwiftSourceKitCompileArgumentsCollector.getArgumentsForModuleGroupReading(module)
      val moduleGroups = sourceKit.getModuleGroups(module.name, args)
      if (moduleGroups != null) {
        return moduleGroups
      }
    }
    catch (e: SourceKitException) {
      LOG.debug(e)
    }
    return emptyList<String>()
  }

  override fun getReadModulesCount(): Int {
    // getAndSet(0) returns the count and resets it, so each call reports only the reads made since
    // the previous call.
    return moduleReadCounter.getAndSet(0)
  }
}
