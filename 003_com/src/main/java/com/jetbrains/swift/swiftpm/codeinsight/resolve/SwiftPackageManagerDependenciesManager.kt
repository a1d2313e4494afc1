/*
 * Builds the list of a Swift package project's dependencies by reading two JSON files with Gson.
 * The dependencies state file lists each dependency with its checkout subpath and package
 * reference. The resolved-packages file pins remote packages to a version, branch or revision.
 * readResolvedDependencies reads both files, matches remote dependencies to pins by URL, and turns
 * each match into a SwiftPackageData whose manifest is found on disk and looked up in the virtual
 * file system. Local dependencies skip the pin lookup and use their own location as the package
 * root. An unreadable or malformed file gives an empty list and a log entry, not an exception.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.nullize
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import com.jetbrains.swift.swiftpm.project.SwiftPackageProject

import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * Project-level service; getInstance returns the one instance held for each project.
 */
@Service
class SwiftPackageManagerDependenciesManager(val project: Project) {
  private val GSON = GsonBuilder().create()

  val workspace: SwiftPackageManagerWorkspace
    get() = SwiftPackageManagerWorkspace.getInstance(project)

  /**
   * Shape of the dependencies state file: the dependency list sits under a top-level "object" key,
   * and version is read as a string but not checked here.
   */
  private data class DependenciesState(@SerializedName("object") val obj: DependenciesStateObject, val version: String)
  private data class DependenciesStateObject(val dependencies: List<Dependency>)
  private data class PackageRef(
    val name: String,
    @SerializedName(value = "location", alternate = ["path"]) val url: String,
    @SerializedName("kind") private val rawKindValue: String,
  ) {
    // Only the kind values "local" and "fileSystem" count as local. Any other kind is treated as
    // remote and needs a pin with a matching URL.
    fun isLocal(): Boolean = rawKindValue == "local" || rawKindValue == "fileSystem"
  }

  private data class Dependency(
    @SerializedName("subpath") val subPath: String,
    val packageRef: PackageRef,
  )

  /**
   * Two layouts of the resolved file. In version 1 the pins sit inside an "object" wrapper and use
   * "package" and "repositoryURL"; in version 2 they sit at the top level and use "identity" and
   * "location".
   */
  private sealed class ResolvedRemotePackagesState {
    abstract val packages: List<ResolvedRemotePackage>

    data class ResolvedRemotePackagesStateV1(
      @SerializedName("pins") override val packages: List<ResolvedRemotePackage.ResolvedRemotePackageV1>
    ) : ResolvedRemotePackagesState()

    data class ResolvedRemotePackagesStateV2(
      @SerializedName("pins") override val packages: List<ResolvedRemotePackage.ResolvedRemotePackageV2>
    ) : ResolvedRemotePackagesState()
  }

  private sealed class ResolvedRemotePackage {
    abstract val name: String
    abstract val url: String
    abstract val state: State

    /**
     * version, branch and revision read through the shared State, so callers need not know which
     * layout was parsed.
     */
    val version: String?
      get() = state.version
    val branch: String?
      get() = state.branch
    val revision: String?
      get() = state.revision

    protected data class State(
      val version: String?,
      val branch: String?,
      val revision: String?
    )

    data class ResolvedRemotePackageV1(
      @SerializedName("package") override val name: String,
      @SerializedName("repositoryURL") override val url: String,
      override val state: State,
    ) : ResolvedRemotePackage()

    data class ResolvedRemotePackageV2(
      @SerializedName("identity") override val name: String,
      @SerializedName("location") override val url: String,
      override val state: State,
    ) : ResolvedRemotePackage()
  }

  /**
   * Returns the pins. It returns an empty list when there is no resolved file, when the version is
   * neither 1 nor 2, or when parsing fails.
   */
  private fun readResolvedRemotePackages(swiftPackageProject: SwiftPackageProject): List<ResolvedRemotePackage> {
    val resolvedRemoteDependenciesFile = swiftPackageProject.getResolvedPackageFile() ?: return emptyList()

    try {
      // If readFile fails it returns null, Gson then returns null, and the safe calls leave state
      // null, which leads to the warning below.
      val jsonObject = GSON.fromJson(readFile(resolvedRemoteDependenciesFile), JsonObject::class.java)
      val version = jsonObject?.get("version")?.asInt
      val state = when (version) {
        1 -> {
          // Version 1 parses only the "object" child; if that key is missing, state is null.
          jsonObject["object"]?.let { GSON.fromJson(it, ResolvedRemotePackagesState.ResolvedRemotePackagesStateV1::class.java) }
        }
        2 -> {
          GSON.fromJson(jsonObject, ResolvedRemotePackagesState.ResolvedRemotePackagesStateV2::class.java)
        }
        else -> {
          // Not implemented
          null
        }
      }
      // A null state, from an unsupported version or missing content, is logged as a warning and
      // gives an empty list.
      return state?.packages ?: emptyList<ResolvedRemotePackage>().also {
        SwiftPackageManagerLog.LOG.warn("Failed to read resolved packages list from $resolvedRemoteDependenciesFile")
      }
    } catch (e: JsonSyntaxException) {
      SwiftPackageManagerLog.LOG.warn("Failed to read Package.resolved at $resolvedRemoteDependenciesFile", e)
      return emptyList()
    }
  }

  private fun readFile(file: File): String? =
    try {
      FileUtil.loadFile(file)
    } catch (e: IOException) {
      SwiftPackageManagerLog.LOG.warn(e)
      null
    }

  /**
   * A remote dependency is kept only when a pin has exactly the same URL and a manifest exists in
   * its checkout. A local one is kept only when a manifest exists at its path. mapNotNull drops
   * the others without logging.
   */
  fun readResolvedDependencies(swiftPackageProject: SwiftPackageProject): List<SwiftPackageData> {
    // When two pins share a URL, associateBy keeps the last one.
    val urlsToResolvedRemotePackages = readResolvedRemotePackages(swiftPackageProject).associateBy { it.url }

    val dependencies = readDependenciesStateFile(swiftPackageProject).mapNotNull { dependency ->
      if (dependency.packageRef.isLocal()) {
        createLocalSwiftPackageData(dependency)
      } else {
        val resolvedPackage = urlsToResolvedRemotePackages[dependency.packageRef.url]
        createSwiftPackageData(resolvedPackage, swiftPackageProject, dependency)
      }
    }

    SwiftPackageManagerLog.LOG.debug { "Read swift package dependencies (remote + local): ${dependencies}" }
    return dependencies
  }

  /**
   * The ref location is used as the package root as it stands. versionString is null because a
   * local package has no pin.
   */
  private fun createLocalSwiftPackageData(dependency: Dependency): SwiftPackageData? {
    findManifest(File(dependency.packageRef.url))?.let {
      return SwiftPackageData(
        name = dependency.packageRef.name,
        url = dependency.packageRef.url,
        manifest = it,
        versionString = null,
        isLocal = true
      )
    }
    return null
  }

  /**
   * Name and url come from the pin, not from the state file. The manifest is looked up under
   * checkoutsRoot joined with the dependency's subpath.
   */
  private fun createSwiftPackageData(
    resolvedPackage: ResolvedRemotePackage?,
    swiftPackageProject: SwiftPackageProject,
    dependency: Dependency
  ): SwiftPackageData? {
    if (resolvedPackage == null) return null
    findManifest(File(swiftPackageProject.checkoutsRoot, dependency.subPath))?.let {
      return SwiftPackageData(
        name = resolvedPackage.name,
        url = resolvedPackage.url,
        manifest = it,
        versionString = (resolvedPackage.version
                         ?: resolvedPackage.branch
                         ?: resolvedPackage.revision?.take(XCODE_REVISION_SHORT_HASH_LENGTH)).nullize(true),
        isLocal = false
      )
    }
    return null
  }

  private fun findManifest(inferredPackageRoot: File): VirtualFile? {
    // Only the dispatch thread or a thread without read access may pass, because the lookup below
    // asks the virtual file system to refresh.
    SwiftPackageManagerLog.LOG.assertTrue(ApplicationManager.getApplication().isDispatchThread ||
                                          !ApplicationManager.getApplication().isReadAccessAllowed)
    return SwiftPackageManifest.find(inferredPackageRoot)?.let {
      // Passing true refreshes the lookup, so a manifest written to disk after the last scan can
      // still be found.
      VfsUtil.findFileByIoFile(it, true)
    }
  }

  private fun readDependenciesStateFile(swiftPackageProject: SwiftPackageProject): List<Dependency> {
    val dependenciesStateFile = swiftPackageProject.dependenciesStateFile
    // A missing state file is logged at info level and gives an empty list.
    if (!dependenciesStateFile.isFile) {
      SwiftPackageManagerLog.LOG.info("Failed to read Swift package dependencies state from $dependenciesStateFile")
      return emptyList()
    }
    val dependenciesStateText = readFile(dependenciesStateFile) ?: return emptyList<Dependency>()

    try {
      val dependenciesState = GSON.fromJson(dependenciesStateText, DependenciesState::class.java)
      return dependenciesState?.obj?.dependencies ?: emptyList<Dependency>().also {
        SwiftPackageManagerLog.LOG.warn("Failed to read dependencies from $dependenciesStateFile")
      }
    } catch (e: JsonSyntaxException) {
      SwiftPackageManagerLog.LOG.warn("Failed to read $dependenciesStateFile", e)
      return emptyList()
    }
  }

  /**
   * One entry per dependency. manifest is null only for placeholders built by
   * createUnresolvedData, which also leave versionString null.
   */
  data class SwiftPackageData(
    @NlsSafe val name: String,
    val url: String,
    val manifest: VirtualFile?,
    @NlsSafe val versionString: String?,
    val isLocal: Boolean = false,
  ) {
    val packageDir: VirtualFile?
      get() = manifest?.parent

    /**
     * True only when the manifest and its parent directory both exist and are still valid in the
     * virtual file system.
     */
    fun isValid(): Boolean {
      return manifest != null && manifest.isValid &&
             packageDir != null && packageDir?.isValid == true
    }

    companion object {
      /**
       * Placeholder for a dependency with no resolved data. The name is the last path segment, so
       * a URL with path /org/Lib.git gives "Lib.git". If the URL is malformed or its path ends
       * with a slash, the whole URL is used as the name.
       */
      fun createUnresolvedData(url: String): SwiftPackageData {
        val lastPathComponent = try {
          URL(url).path.substringAfterLast("/").takeIf { it.isNotBlank() }
        } catch (e: MalformedURLException) {
          null
        }
        val name = lastPathComponent ?: url
        return SwiftPackageData(name, url, null, null)
      }
    }
  }

  companion object {
    /**
     * Length of the shortened revision hash that is shown as version text when a pin has no
     * version or branch.
     */
    private const val XCODE_REVISION_SHORT_HASH_LENGTH = 8

    fun getInstance(project: Project): SwiftPackageManagerDependenciesManager = project.service<SwiftPackageManagerDependenciesManager>()
  }
}
