// Stand-in for the IDE platform: finds the file a web server path names below a root.
package org.jetbrains.builtInWebServer

import com.intellij.openapi.vfs.VirtualFile

interface FileResolver {
  fun resolve(path: String, root: VirtualFile, moduleName: String? = null, isLibrary: Boolean = false, pathQuery: PathQuery): PathInfo?
}
