// Stand-in for the IDE platform: a provider of the files the built-in web server serves at paths without a prefix of
// its own (this host runs no web server: nothing asks the providers).
package org.jetbrains.builtInWebServer

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class PrefixlessWebServerRootsProvider {
  abstract fun resolve(path: String, project: Project, resolver: FileResolver, pathQuery: PathQuery): PathInfo?

  abstract fun getPathInfo(file: VirtualFile, project: Project): PathInfo?
}
