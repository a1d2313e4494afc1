// Stand-in for the IDE platform: the product's name and build (the host's own build).
package com.intellij.openapi.application

class ApplicationInfo private constructor() {
  /** The build number as the product prints it. */
  val build: String
    get() = System.getProperty("idea.build.number") ?: "SNAPSHOT"

  companion object {
    private val instance = ApplicationInfo()
    @JvmStatic fun getInstance(): ApplicationInfo = instance
  }
}
