/*
 * Compares a stored yes-or-no answer with a fresh scan of every configuration's source URLs on
 * each workspace event. A rebuild therefore happens only when that answer flips, not on every
 * change. Initializer attaches the listener to the project message bus after the workspace has
 * loaded.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.lang.symbols.symtable.building.OCSymbolTablesBuildingActivity
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.jetbrains.cidr.lang.workspace.RunAfterOCWorkspaceIsLoaded
import com.jetbrains.cidr.plugin.AppCodeDisposableRoot

/**
 * Listens for changes in the workspace and rebuilds the symbols
 * when the workspace starts or stops containing Swift files.
 */
class FirstSwiftFileAddedListener(private val project: Project) : OCWorkspaceListener {
  /**
   * Volatile, so an event handled on another thread reads the value written by the previous one;
   * it starts from the state at construction time.
   */
  @Volatile
  private var prevValue = containSwiftFiles()

  private fun containSwiftFiles(): Boolean =
    OCWorkspace.getInstance(project).configurations.asSequence()
      .flatMap { it.sourceUrls.asSequence() }
      .any { FileUtil.extensionEquals(it, "swift") }

  override fun workspaceChanged(event: OCWorkspaceListener.OCWorkspaceEvent) {
    val prevValue = this.prevValue
    val curValue = containSwiftFiles()
    this.prevValue = curValue
    if (curValue != prevValue) {
      OCSymbolTablesBuildingActivity.getInstance(project).rebuildSymbols()
    }
  }

  class Initializer : RunAfterOCWorkspaceIsLoaded {
    override fun runActivity(project: Project) {
      project.messageBus.connect(AppCodeDisposableRoot.getInstance(project)).subscribe(OCWorkspaceListener.TOPIC, FirstSwiftFileAddedListener(project))
    }
  }
}
