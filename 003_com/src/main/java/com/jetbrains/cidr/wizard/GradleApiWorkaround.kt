/*
 * Bridges an Xcode template into the project-open builder: the prepared-to-open hook switches to
 * the EDT dispatcher before calling the template's callback with the module.
 */
package com.jetbrains.cidr.wizard

import com.intellij.ide.impl.OpenProjectTaskBuilder
import com.intellij.openapi.application.EDT
import com.jetbrains.cidr.xcode.templates.XcodeProjectTemplate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun OpenProjectTaskBuilder.configurePreparedToOpen(template: XcodeProjectTemplate) {
  this.preparedToOpen = { module ->
    withContext(Dispatchers.EDT) {
      template.preparedToOpenProjectCallback(module)
    }
  }
}
