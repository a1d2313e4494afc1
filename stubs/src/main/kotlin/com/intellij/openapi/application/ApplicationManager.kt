// Stand-in for the IDE platform: holds the running application.
package com.intellij.openapi.application

object ApplicationManager {
  @Volatile private var application: Application? = null

  @JvmStatic fun getApplication(): Application = application ?: synchronized(this) {
    application ?: Application().also { application = it }
  }

  @JvmStatic fun setApplication(app: Application?) { application = app }
}
