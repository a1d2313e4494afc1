/*
 * Project service that serves as a parent Disposable, so child disposables registered under it are
 * disposed with it.
 */
package com.jetbrains.swift

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class SwiftDisposableRoot : Disposable.Default {
  companion object {
    @JvmStatic
    fun getInstance(project: Project) = project.service<SwiftDisposableRoot>()
  }
}
