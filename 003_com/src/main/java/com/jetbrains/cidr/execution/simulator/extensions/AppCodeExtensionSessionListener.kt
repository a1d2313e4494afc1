/*
 * Attaches LLDB to app extension processes that start during a simulator session. When the session
 * starts, a pooled-thread task makes an anonymous subclass of ApplicationExtensionsSetupManager
 * begin observing extensions, and that subclass answers each extension start by attaching a debug
 * session to its pid. When the session ends, another pooled-thread task closes the host app
 * session. Two volatile companion hooks let tests inject a session listener and a process listener
 * into every attach.
 */
package com.jetbrains.cidr.execution.simulator.extensions

import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.process.ProcessListener
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.containers.IntObjectMap
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.cidr.execution.appExtensions.AppExtensionsDebugInfo
import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionsSetupManager
import com.jetbrains.cidr.execution.appExtensions.ExtensionsDebuggingHelper
import com.jetbrains.cidr.execution.debugger.AppCodeAttachDebuggerProvider
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorSessionListener
import org.jetbrains.annotations.TestOnly

class AppCodeExtensionSessionListener(
  private val myAppExtensionsDebugInfo: AppExtensionsDebugInfo,
  jbSimDevice: ExtensionsDebuggingHelper,
  platformId: String,
  private val myProject: Project
) : SimulatorSessionListener {
  private val myApplicationExtensionsSetupManager = object : ApplicationExtensionsSetupManager(jbSimDevice,
                                                                                               myAppExtensionsDebugInfo,
                                                                                               true,
                                                                                               platformId,
                                                                                               myProject) {
    override fun doStartExtensionDebugSession(bundleId: String, pid: Int): XDebugSession {
      // Null when the debug info has no main extension executable file, so the process info then
      // carries no executable path.
      val mainExtensionExecutableFilePath = myAppExtensionsDebugInfo.mainExtensionExecutableFile?.canonicalPath
      // The process info is built from only the pid, the bundle id and that path. The test session
      // listener is passed only when one is set; otherwise the vararg list is empty.
      val session = AppCodeAttachDebuggerProvider.getLLDBDebugger(myProject).doAttachDebugSession(myProject,
                                                                    ProcessInfo(pid, "", bundleId, "", mainExtensionExecutableFilePath),
                                                                    AllIcons.Actions.StartDebugger,
                                                                    *(xdebugSessionListenerInTests?.let { arrayOf(it) } ?: emptyArray()))
      // The test process listener is added to the new session's process handler only after the
      // attach call has returned.
      processListenerInTests?.let {
        session.debugProcess.processHandler.addProcessListener(it)
      }
      return session
    }

    @TestOnly
    fun getSessionsMap(): IntObjectMap<XDebugSession> = myExtensionsXpcDebugSessions
  }

  @TestOnly
  fun getSessionsMap(): IntObjectMap<XDebugSession> = myApplicationExtensionsSetupManager.getSessionsMap()

  /**
   * The pid is not used, and setup runs on a pooled thread rather than on the caller's thread.
   */
  override fun didStart(pid: Long) {
    ApplicationManager.getApplication().executeOnPooledThread {
      myApplicationExtensionsSetupManager.setupExtensionsObserving()
    }
  }

  /**
   * This task is submitted independently of the didStart task, so nothing here orders the close
   * after the setup finishes.
   */
  override fun didEnd() {
    ApplicationManager.getApplication().executeOnPooledThread {
      myApplicationExtensionsSetupManager.closeHostAppSession()
    }
  }

  companion object {
    /**
     * Volatile because tests write it while extension debug sessions may be started on a pooled
     * thread.
     */
    @Volatile
    private var xdebugSessionListenerInTests: XDebugSessionListener? = null

    @TestOnly
    fun setXpcDebugSessionListener(sessionListener: XDebugSessionListener) {
      xdebugSessionListenerInTests = sessionListener
    }

    @Volatile
    private var processListenerInTests: ProcessListener? = null

    @TestOnly
    fun setProcessListenerInTests(processListener: ProcessListener?) {
      processListenerInTests = processListener
    }
  }
}
