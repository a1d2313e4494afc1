// Stand-in for the IDE platform: project trust (every project is trusted here; no dialog) and modal progress.
@file:JvmName("TrustedProjects")
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun Project.isTrusted(): Boolean = true

fun confirmLoadingUntrustedProject(project: Project, title: String, message: String, trustButtonText: String, distrustButtonText: String): Boolean = true

fun <T> runUnderModalProgressIfIsEdt(task: suspend CoroutineScope.() -> T): T = runBlocking { task() }
