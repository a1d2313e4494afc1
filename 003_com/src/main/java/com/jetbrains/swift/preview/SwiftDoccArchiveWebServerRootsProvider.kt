package com.jetbrains.swift.preview

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.settings.SwiftDoccSettings
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import org.jetbrains.builtInWebServer.BuiltInServerOptions
import org.jetbrains.builtInWebServer.FileResolver
import org.jetbrains.builtInWebServer.PathInfo
import org.jetbrains.builtInWebServer.PathQuery
import org.jetbrains.builtInWebServer.PrefixlessWebServerRootsProvider
import java.net.URL

/**
 * Serves files from local .doccarchive bundles under the built-in web server root, without a
 * provider-specific URL prefix.
 */
class SwiftDoccArchiveWebServerRootsProvider : PrefixlessWebServerRootsProvider() {

  /**
   * Resolves the provided path to a local file which will be accessed by the built-in web server.
   *
   * The passed path is relative to the URL for the hosted doccarchive.
   * For example, `/Foundation/NSPredicate/init(format:argumentArray:)` will be resolved
   * as a file located within the local `Foundation.doccArchive` provided by [getDocCArchiveFile].
   */
  override fun resolve(path: String, project: Project, resolver: FileResolver, pathQuery: PathQuery): PathInfo? {
    // Returns null when no target's hosting base path matches, so another provider can handle the
    // request.
    val (targetSettings, reference) = SwiftDoccArchiveWebServerRootsProvider.resolveQualifiedName(project, path.split("/")) ?: return null
    val docCArchiveFile = getDocCArchiveFile(targetSettings) ?: return null
    // The remaining segments are re-joined and resolved relative to the archive directory.
    return resolver.resolve(reference.joinToString("/"), docCArchiveFile, pathQuery = pathQuery)
  }

  override fun getPathInfo(file: VirtualFile, project: Project): PathInfo? {
    var parent: VirtualFile? = file

    while (parent != null) {
      // Walks up to the nearest enclosing .doccarchive directory, which becomes the root. A file
      // outside any archive gets null.
      if (parent.isDirectory && parent.extension == "doccarchive") {
        return PathInfo(null, file, parent)
      }

      parent = parent.parent
    }

    return null
  }

  private fun getDocCArchiveFile(targetSettings: SwiftDoccTargetSettings): VirtualFile? {
    // The second argument asks VfsUtil to refresh the virtual file system if needed, so an archive
    // created on disk after startup is still found.
    return VfsUtil.findFile(targetSettings.archiveRoot, true)
  }

  companion object {

    /**
     * Resolves a sequence of URL path components to the doccarchive target, and path to a file within the archive.
     */
    fun resolveQualifiedName(project: Project, segments: List<String>): Pair<SwiftDoccTargetSettings, List<String>>? {
      val settings = SwiftDoccSettings.getInstance(project)
      // Hosting base paths start with the project name, which is not among the request segments,
      // so it is prepended before prefix matching.
      val fullPath = (listOf(project.name) + segments).joinToString("/")

      // Sort in descending HOSTING_BASE_PATH.length order and return the first that matches the full qualified name
      val targetSettings = settings.getSettingsForAllTargets(project).values
        .sortedByDescending { it.HOSTING_BASE_PATH.length }
        .firstOrNull {
          val base = it.HOSTING_BASE_PATH.removeSuffix("/")
          base.isEmpty() || fullPath == base || fullPath.startsWith("$base/")
        } ?: return null

      // Derive the number of leading segments consumed by the hosting base path
      val hostingBasePath = targetSettings.HOSTING_BASE_PATH.removePrefix("/").removeSuffix("/")
      // Splitting an empty string still yields one element, so offset is at least 1.
      val offset = hostingBasePath.split("/").size

      // One base path segment is the prepended project name, hence offset - 1. For example, base
      // "App/Docs" and segments [Docs, x] give offset 2 and a result of [x].
      return Pair(targetSettings, segments.drop(offset - 1))
    }

    /**
     * Opens the DocC archive for the provided target in the system default web browser.
     */
    fun openDocCPreviewInBrowser(targetSettings: SwiftDoccTargetSettings): Boolean {
      val url = baseURL(targetSettings) ?: return false
      // Returns false only when no URL could be built.
      BrowserUtil.browse(url)
      return true
    }

    /**
     * Provides a preview url, which the built-in web server will fulfill with a local file within the doccarchive bundle.
     */
    @JvmStatic
    fun baseURL(targetSettings: SwiftDoccTargetSettings, hostingBasePath: String = targetSettings.HOSTING_BASE_PATH): URL? {
      // Validate the `HOSTING_BASE_PATH` is for the current project
      val rootPrefix = hostingBasePath.split("/").firstOrNull()
      // The first segment must equal the project name. A path starting with "/" yields an empty
      // first segment and gets no URL.
      if (rootPrefix != targetSettings.project.name) {
        return null
      }

      // Calculate port and path for URL
      val port = BuiltInServerOptions.getInstance().effectiveBuiltInServerPort
      val basePath = hostingBasePath.removePrefix("/").removeSuffix("/")
      val targetPath = targetSettings.targetName.lowercase()

      return URL("http://localhost:${port}/${basePath}/documentation/${targetPath}")
    }
  }
}
