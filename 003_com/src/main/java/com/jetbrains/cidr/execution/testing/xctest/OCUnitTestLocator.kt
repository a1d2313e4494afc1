/*
 * Resolves "ocunit" test paths from the test console to source locations. Subclasses gather
 * candidate test objects for a path. getLocation keeps only those whose testPath equals the path
 * exactly and wraps the one with the smallest sortIndex in a single CidrTestLocation.
 */
package com.jetbrains.cidr.execution.testing.xctest

import com.intellij.execution.Location
import com.intellij.execution.testframework.sm.runner.SMTestLocator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.execution.testing.CidrTestFrameworkBase
import com.jetbrains.cidr.execution.testing.CidrTestLocation
import kotlin.jvm.JvmStatic

abstract class OCUnitTestLocator : SMTestLocator {
  companion object {
    const val PROTOCOL_OCUNIT: String = "ocunit"

    @JvmStatic
    val instance: OCUnitTestLocator
      get() = ApplicationManager.getApplication().getService(OCUnitTestLocator::class.java)
  }

  abstract fun collectTestObjects(pathToFind: String, project: Project, scope: GlobalSearchScope?): Collection<OCUnitTestObject>

  override fun getLocation(
    protocol: String,
    path: String,
    project: Project,
    scope: GlobalSearchScope
  ): List<Location<*>> {
    // Any protocol other than "ocunit" yields no location.
    if (protocol != PROTOCOL_OCUNIT) {
      return emptyList<Location<*>>()
    }
    else {
      // An empty list is the fallback if the symbol lookup cannot run.
      return CidrTestFrameworkBase.getFromSymbols(emptyList<Location<*>>(), project) {
        val elements = collectTestObjects(path, project, scope)
        if (elements.isEmpty()) {
          emptyList<Location<*>>()
        } else {
          // Only exact path matches are kept, and if none match the result is empty.
          val filteredElements = elements.filter{it.testPath == path}
          // For example, with sortIndex values 3 and 0, the object with index 0 wins. On equal
          // indices, the first in filter order is taken.
          val target = filteredElements.minByOrNull { it.sortIndex }
          if (target != null) {
            listOf(CidrTestLocation(project, target, PROTOCOL_OCUNIT))
          } else {
            emptyList<Location<*>>()
          }
        }
      }
    }
  }
}
