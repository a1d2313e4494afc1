// Stand-in for the IDE platform: hears that an external project was linked or unlinked.
package com.intellij.openapi.externalSystem.autolink

interface ExternalSystemProjectLinkListener {
  fun onProjectLinked(externalProjectPath: String) {}

  fun onProjectUnlinked(externalProjectPath: String) {}
}
