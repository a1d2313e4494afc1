/*
 * Keeps one application-level message bus connection alive while at least one subscribed project
 * is open. The first subscription creates a disposable, connects to the bus and hands the
 * connection to every registered listener extension. Each project's own disposal removes it from
 * the set, and the last removal disposes the connection. All access to the project set is guarded
 * by the service's monitor.
 */
package com.jetbrains.cidr.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.application

@Service(Service.Level.APP)
internal class XcodeProjectTracker : Disposable.Default {

  private val epName: ExtensionPointName<AllXcodeProjectsListener> = ExtensionPointName.create("appcode.allXcodeProjectsListener")
  private val subscribedProjects: MutableSet<Project> = hashSetOf()
  private var disposable: Disposable? = null

  fun subscribe(project: Project) {
    synchronized(this) {
      subscribedProjects.add(project)
      // Only the project that makes the set non-empty opens the connection; later ones reuse it.
      if (subscribedProjects.size == 1) {
        val newDisposable = Disposer.newDisposable()
        disposable = newDisposable
        startListening(newDisposable)
        // Also tied to the service, so the connection ends when the service itself is disposed.
        Disposer.register(this, newDisposable)
      }
      Disposer.register(project) {
        unsubscribeProject(project)
      }
    }
  }

  private fun startListening(newDisposable: Disposable) {
    val messageBusConnection = application.messageBus.connect(newDisposable)
    epName.extensions.forEach {
      // Listeners get a copy taken under the lock, so they can iterate it without holding the
      // monitor.
      it.listen(messageBusConnection) { synchronized(this@XcodeProjectTracker) { subscribedProjects.toHashSet() } }
    }
  }

  private fun unsubscribeProject(project: Project) {
    synchronized(this) {
      subscribedProjects.remove(project)
      if (subscribedProjects.isEmpty()) {
        // Disposing closes the connection; the next subscribe sees size 1 again and opens a fresh
        // one.
        Disposer.dispose(disposable!!)
      }
    }
  }
}
