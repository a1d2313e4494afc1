// Stand-in for the IDE platform: a project's settings store. The host keeps no settings files of a project, so no
// project is directory-based (no .idea folder).
@file:JvmName("ProjectKt")
package com.intellij.project

import com.intellij.openapi.components.impl.stores.IProjectStore
import com.intellij.openapi.project.Project

val Project.isDirectoryBased: Boolean
  get() = false

val Project.stateStore: IProjectStore
  get() = IProjectStore { null }
