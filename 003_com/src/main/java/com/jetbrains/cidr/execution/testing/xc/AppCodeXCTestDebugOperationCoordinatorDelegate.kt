/*
 * Connects a native Objective-C test-coordinator object to the IDE's run machinery. The second
 * init block wraps four Kotlin handlers in JNA callbacks and passes them to a native object
 * created from a class name. When native code asks to launch a process, a temporary app run
 * configuration is run on the UI thread. The execution listener then records that run's process
 * handler in sessionMap under the execution id that was handed back to native code. Progress and
 * terminate requests look up that map, and finishing the test plan destroys every recorded
 * process. release must be called to disconnect the listener and free the native object.
 */
package com.jetbrains.cidr.execution.testing.xc

import com.intellij.execution.ExecutionListener
import com.intellij.execution.ExecutionManager
import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerEx
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.content.impl.ContentImpl
import com.intellij.ui.mac.foundation.Foundation
import com.intellij.ui.mac.foundation.ID
import com.jetbrains.cidr.execution.AppCodeAppRunConfiguration
import com.jetbrains.cidr.execution.AppCodeAppRunConfigurationType
import com.jetbrains.cidr.execution.AppCodeExecutionTarget
import com.jetbrains.cidr.execution.AppCodeInstaller
import com.jetbrains.cidr.execution.AppCodeLauncher
import com.jetbrains.cidr.execution.ExecutableData
import com.jetbrains.cidr.execution.testing.CidrTestLog
import com.sun.jna.Callback
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class AppCodeXCTestDebugOperationCoordinatorDelegate(
  private val project: Project,
  internal val environment: ExecutionEnvironment
) {
  private val disposable = Disposer.newDisposable()

  init {
    project.messageBus.connect(disposable)
      .subscribe(ExecutionManager.EXECUTION_TOPIC, object : ExecutionListener {
        // Captured when a tagged app process starts, so the tab that was selected before its run
        // tab opens can be reselected afterwards.
        private var previousContent: RunContentDescriptor? = null

        override fun processStarting(executorId: String, env: ExecutionEnvironment) {
          // Only environments tagged with IS_APP_PROCESS in _XCT_launchProcess count, and a
          // missing value reads as null, not true.
          if (IS_APP_PROCESS.get(env) == true) {
            previousContent = RunContentManager.getInstance(project).selectedContent
          }
        }

        override fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {
          if (IS_APP_PROCESS.get(env) == true) {
            // The key is the execution id assigned in _XCT_launchProcess, the same number returned
            // to native code, so later progress and terminate calls can find this handler.
            sessionMap[env.executionId] = handler

            // bring the previously selected run content back to the front
            val manager = (previousContent?.attachedContent as? ContentImpl)?.manager
            // If the earlier content is absent or not a ContentImpl, the new run tab stays
            // selected.
            if (manager != null) {
              manager.setSelectedContent(previousContent!!.attachedContent!!)
            }
          }
        }
      })

  }

  private val sessionMap = ConcurrentHashMap<Long, ProcessHandler>()

  // destroys all launched processes
  fun _XCT_didFinishExecutingTestPlan() {
    // After clearing, _XCT_getProgressForLaunch answers false for every earlier id.
    sessionMap.values.forEach { it.destroyProcess() }
    sessionMap.clear()
  }

  // launches the application process in a temporary run configuration
  fun _XCT_launchProcess(path: ID, bundleID: ID, arguments: ID, environmentVariables: ID): ID {
    // The id is allocated right away because it must be returned before the deferred launch below
    // has run.
    val executionId = ExecutionEnvironment().assignNewExecutionId()
    CidrTestLog.LOG.assertTrue(executionId > 0)
    // Throws if the path cannot be converted to a string.
    val pathString = Foundation.toStringViaUTF8(path)!!
    val envs = Foundation.NSDictionary.toStringMap(environmentVariables)
    val argsList = ArrayList<String>()
    val nsArray = Foundation.NSArray(arguments)

    // Elements that do not convert to strings are dropped, so an array of three with one such
    // element yields two arguments.
    for (i in 0 until nsArray.count()) {
      val arg = Foundation.toStringViaUTF8(nsArray.at(i))
      if (arg != null) {
        argsList.add(arg)
      }
    }

    // The launch is deferred to the UI thread under a write action because it changes RunManager
    // state. Until processStarted fires, the returned id is not yet in sessionMap and progress
    // reads false.
    ApplicationManager.getApplication().invokeLater {
      runWriteAction {
        val runConfig = findOrCreateConfiguration(pathString) { configuration ->
          configuration.isMakeActive = false
          // Each argument has its double quotes escaped, is wrapped in double quotes and joined
          // with spaces: a b and x"y become "a b" "x\"y".
          configuration.programParameters = argsList.joinToString(" ") { StringUtil.wrapWithDoubleQuote(StringUtil.escapeQuotes(it)) }
          configuration.envs = envs
          configuration.executableData = ExecutableData(pathString)
        }
        // Reuses the executor and target of the test run, so the app starts on the same
        // destination with the same kind of executor.
        ExecutionUtil.createEnvironment(environment.executor, runConfig)!!
          .target(environment.executionTarget)
          .build()
          .also {
            it.putUserData(AppCodeLauncher.ALLOW_CONCURRENT_SIMULATOR_SESSIONS, true)
            it.putUserData(IS_APP_PROCESS, true)
            it.putUserData(AppCodeInstaller.SKIP_OS_ACTIVITY_DT_OVERRIDE, true)
          }
          .also {
            // Replaces the id chosen by createEnvironment, so the listener keys the handler by the
            // id returned to native code.
            it.executionId = executionId
          }
          .also {
            it.runner.execute(it)
          }
      }
    }

    return Foundation.invoke("NSNumber", "numberWithInt:", executionId)
  }

  /**
   * Only a temporary configuration with the same executable path is reused, and configure rewrites
   * its arguments and environment each time. A new one is named after the file without its
   * extension, so /x/MyApp.app gives MyApp, made unique if needed.
   */
  internal fun findOrCreateConfiguration(pathString: String, configure: (AppCodeAppRunConfiguration) -> Unit): RunnerAndConfigurationSettings {
    val runManager = RunManager.getInstance(project)

    val typeInstance = ConfigurationTypeUtil.findConfigurationType(AppCodeAppRunConfigurationType::class.java)

    val existingConf = runManager.getConfigurationSettingsList(typeInstance).firstOrNull {
      it.isTemporary && (it.configuration as AppCodeAppRunConfiguration).executableData?.path == pathString
    }

    if (existingConf != null) {
      configure(existingConf.configuration as AppCodeAppRunConfiguration)
      return existingConf
    }

    val configName = FileUtil.getNameWithoutExtension(File(pathString))
    val runConfig = runManager.createConfiguration(configName, typeInstance.factory)
    runManager.setUniqueNameIfNeeded(runConfig)
    runConfig.isTemporary = true
    (runConfig.configuration as AppCodeAppRunConfiguration).run {
      onNewConfigurationCreated()
      configure(this)
    }
    (runManager as RunManagerEx).setBeforeRunTasks(runConfig.configuration, emptyList())
    runManager.addConfiguration(runConfig)
    return runConfig
  }

  fun _XCT_getProgressForLaunch(sessionID: Long): ID {
    // True only while a handler is recorded: false before processStarted and after termination or
    // plan completion.
    return Foundation.invoke("NSNumber", "numberWithBool:", sessionMap.containsKey(sessionID))
  }

  fun _XCT_terminateProcess(sessionID: Long): ID {
    // An unknown id is ignored, yet the reply is still true.
    sessionMap[sessionID]?.let {
      it.destroyProcess()
      sessionMap.remove(sessionID)
    }
    return Foundation.invoke("NSNumber", "numberWithBool:", true)
  }

  var objcObject: ID? = null
    private set

  /**
   * Holds strong references to the callbacks so JNA does not free them while native code holds
   * their pointers.
   */
  private val callbackHolder = ArrayList<Callback>()

  fun release() {
    Disposer.dispose(disposable)
    // The native side is told to cancel callbacks before it is released, and the Kotlin callback
    // references are dropped only after that.
    Foundation.invoke(objcObject, "cancelAllCallbacks")
    Foundation.invoke(objcObject, "release")
    objcObject = null
    callbackHolder.clear()
  }

  /**
   * Returns null when there is no AppCode destination. For a device, the fixed path is used only
   * when its OS version parses and is at least 11, so "12.1" gives the path and "10.3" or an
   * unparsable version gives null.
   */
  @NlsSafe
  private fun getBootstrapLibraryPath(): String? {
    val buildDestination = (environment.executionTarget as? AppCodeExecutionTarget)?.destination
    return when {
      buildDestination == null -> null
      buildDestination.isSimulator -> buildDestination.simulator!!.runtime.getRootSubFilePath("Resources/RuntimeRoot/Developer/usr/lib/libXCTTargetBootstrapInject.dylib")
      buildDestination.device?.osVersion?.let { Version.parseVersion(it)?.isOrGreaterThan(11) } ?: false -> "/Developer/usr/lib/libXCTTargetBootstrapInject.dylib"
      else -> null
    }
  }

  /**
   * Must come after the callbackHolder and objcObject initializers, because initializers and init
   * blocks run in source order and the list would otherwise not exist yet.
   */
  init {
    val launchProcessCallback = object : Callback {
      @Suppress("UNUSED_PARAMETER")
      fun callback(path: ID, bundleID: ID, arguments: ID, environmentVariables: ID) =
        _XCT_launchProcess(path, bundleID, arguments, environmentVariables)
    }
    callbackHolder.add(launchProcessCallback)

    val getProgressForLaunchCallback = object : Callback {
      @Suppress("UNUSED_PARAMETER")
      fun callback(sessID: ID) = _XCT_getProgressForLaunch(Foundation.invoke(sessID, "longValue").toLong())
    }
    callbackHolder.add(getProgressForLaunchCallback)

    val terminateProcessCallback = object : Callback {
      @Suppress("UNUSED_PARAMETER")
      fun callback(sessID: ID) {
        // The boolean result is discarded, and this callback returns nothing to native code.
        _XCT_terminateProcess(Foundation.invoke(sessID, "longValue").toLong())
      }
    }
    callbackHolder.add(terminateProcessCallback)

    val didFinishExecutingTestPlanCallback = object : Callback {
      @Suppress("UNUSED_PARAMETER")
      fun callback() {
        _XCT_didFinishExecutingTestPlan()
      }
    }
    callbackHolder.add(didFinishExecutingTestPlanCallback)

    // The callbacks are passed in the order the selector names them.
    objcObject = Foundation.invoke("AppCodeXCTestDebugOperationCoordinatorDelegateImpl", "alloc").run {
      Foundation.invoke(
        this,
        "initWithLaunchProcessCallback:getProgressForLaunchCallback:terminateProcessCallback:didFinishExecutingTestPlanCallback:",
        launchProcessCallback,
        getProgressForLaunchCallback,
        terminateProcessCallback,
        didFinishExecutingTestPlanCallback
      )
    }
  }

  companion object {
    /**
     * Tags environments started by _XCT_launchProcess so the execution listener handles only
     * those.
     */
    internal val IS_APP_PROCESS = Key.create<Boolean>("IS_APP_PROCESS")
  }
}
