package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/**
 * Keeps the module errors found while a project is indexed in unit-test mode, so tests can check them instead of
 * the log.
 */
object AppCodeModuleErrorsTestChecker {
  private val ERRORS = Key.create<MutableList<String>>("appcode.moduleErrors")

  @JvmStatic
  fun registerError(project: Project, text: String) {
    synchronized(this) {
      val errors = ERRORS.get(project) ?: mutableListOf<String>().also { ERRORS.set(project, it) }
      errors.add(text)
    }
  }
}
