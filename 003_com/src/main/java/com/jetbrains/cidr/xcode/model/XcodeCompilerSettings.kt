/*
 * Builds the compiler switches used to analyze one source file, or a configuration with no file,
 * of an Xcode project. Swift gets a SourceKit builder and every other language kind gets a
 * GCC-style builder. getCompilerSwitches adds switches in a fixed order: the build settings' own
 * switches, a Mac Catalyst target triple, a forced precompiled header, XCFramework directories,
 * the configuration's header roots and then its search paths. processRoot dispatches each header
 * root by type. Project and local-framework headers become header maps, whose paths are cached per
 * root in the SwitchBuilderSession shared between calls, and that session also caches expanded
 * recursive search paths.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.hmap.OCHeaderMap
import com.jetbrains.cidr.lang.hmap.OCMutableHeaderMap
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.compiler.AppleClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.GCCSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.headerRoots.ExplicitFrameworksRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.FrameworksSearchRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.HeaderMapRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRootFactory
import com.jetbrains.cidr.lang.workspace.headerRoots.IncludedHeadersRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework
import com.jetbrains.cidr.xcode.XcodeClang
import com.jetbrains.cidr.xcode.frameworks.LocalFramework
import com.jetbrains.cidr.xcode.frameworks.ProjectHeadersRoot
import com.jetbrains.cidr.xcode.frameworks.XCFramework
import com.jetbrains.swift.compiler.SourceKitSwitchBuilder
import com.jetbrains.swift.lang.compiler.SwiftCompilerKind
import com.jetbrains.swift.languageKind.SwiftLanguageKind
import org.jetbrains.annotations.NonNls

import java.io.File

/**
 * A null file means no file-specific switches are looked up, so hasFileSpecificSettings is false.
 */
class XcodeCompilerSettings(
  private val resolveConfiguration: XCResolveConfiguration,
  private val languageKind: OCLanguageKind,
  private val file: VirtualFile?
) {

  /**
   * Only SwiftLanguageKind maps to the Swift compiler; C, C++ and Objective-C kinds all map to
   * Apple Clang.
   */
  fun getCompilerKind(): OCCompilerKind =
    if (languageKind == SwiftLanguageKind) SwiftCompilerKind else AppleClangCompilerKind

  val compilerWorkingDir: File
    get() = resolveConfiguration.buildConfiguration.file.containerBaseDir

  val compilerExecutable: File?
    get() {
      // Null when XcodeClang knows no clang path; the same clang path is returned for Swift files
      // too.
      val path = XcodeClang.clangPath ?: return null
      return File(path)
    }

  val hasFileSpecificSettings: Boolean
    get() {
      val file = this.file
      return file != null && resolveConfiguration.buildSettings.sourceFileHasCustomCompilerSwitches(file)
    }

  fun getCompilerSwitches(
    xcFrameworks: Map<XCResolveConfiguration, List<XCFramework>>,
    switchBuilderSession: XcodeMetaDataOCWorkspaceSynchronizer.SwitchBuilderSession
  ): CidrCompilerSwitches<*> {
    // Asserts that the caller holds read access, since build settings and metadata are read below.
    ApplicationManager.getApplication().assertReadAccessAllowed()

    // SourceKitSwitchBuilder is used through the GCCSwitchBuilder type, so the steps below are the
    // same for both languages.
    val builder: GCCSwitchBuilder = if (languageKind == SwiftLanguageKind) SourceKitSwitchBuilder() else GCCSwitchBuilder()
    val buildSettings = resolveConfiguration.buildSettings
    builder.withSwitches(buildSettings.buildCompilerSwitchesFor(languageKind, file))

    // Mac Catalyst needs an explicit iOS target triple
    buildSettings.getBaseSdk()?.let {
      if (it.isMacCatalyst) {
        // Falls back to x86_64 when the build settings give no representative architecture.
        val arch = buildSettings.representativeProductArchitecture ?: "x86_64"
        val llvmTargetTripleOsVersion = buildSettings.llvmTargetTripleOsVersion
        // For example "ios14.0" is kept, while null, "ios12.0" or an unparseable value becomes
        // "ios13.1". With arm64 this gives "-target arm64-apple-ios14.0" followed by whatever
        // suffix the settings hold.
        val iosVersion =
          if (llvmTargetTripleOsVersion != null) {
            if (isOrGreaterThan(llvmTargetTripleOsVersion, 13, 1)) llvmTargetTripleOsVersion else null
          } else {
            null
          } ?: "ios13.1"
        val suffix = buildSettings.llvmTargetTripleSuffix
        builder.withSwitches(listOf("-target", "$arch-apple-$iosVersion$suffix"))
      }
    }

    // Only the first precompiled header is force-included; any others are ignored.
    resolveConfiguration.precompiledHeaders.firstOrNull()?.let {
      builder.withForceInclude(VfsUtilCore.urlToPath(it.url))
    }

    val project = resolveConfiguration.project
    val metaData = XcodeMetaData.getInstance(project)

    // A configuration with no entry in the map adds no framework paths.
    xcFrameworks[resolveConfiguration]?.forEach {
      processXCFramework(builder, project, it)
    }

    val roots = metaData.getConfigurationRoots(resolveConfiguration)
    for (root in roots.allRoots) {
      processRoot(builder, root, switchBuilderSession)
    }

    // Search paths come after all roots, so root-derived paths come first in the switch list.
    for (path in metaData.getConfigurationSearchPaths(resolveConfiguration)) {
      withPossiblyRecursiveHeadersSearchPath(builder, path, switchBuilderSession)
    }
    return builder.build()
  }

  /**
   * Strips the "ios" prefix before parsing, e.g. "ios13.1" gives 13.1, which satisfies the 13.1
   * minimum. Any other prefix is logged as an error and counts as too old.
   */
  private fun isOrGreaterThan(versionString: String, major: Int, minor: Int): Boolean {
    if (!versionString.startsWith("ios")) {
      OCLog.LOG.error("Unexpected version format $versionString")
      return false
    }
    val version = Version.parseVersion(versionString.substring(3))
    return version?.isOrGreaterThan(major, minor) ?: false
  }

  private fun processXCFramework(
    builder: CompilerSpecificSwitchBuilder,
    project: Project,
    xcFramework: XCFramework
  ) {
    ProgressManager.checkCanceled()
    // Frameworks with no matching real framework for these build settings are skipped.
    val realFramework = xcFramework.findRealFramework(project, resolveConfiguration.buildSettings) ?: return
    // Adds the framework's parent directory as the search path, because framework search paths
    // list the folder that contains the framework.
    builder.withFrameworkSearchPath(VfsUtilCore.urlToPath(realFramework.virtualFile.parent.url))
  }

  private fun processRoot(
    builder: CompilerSpecificSwitchBuilder,
    root: HeadersSearchRoot,
    switchBuilderSession: XcodeMetaDataOCWorkspaceSynchronizer.SwitchBuilderSession
  ) {
    // Lets a cancelled progress indicator abort the switch building, including during recursion
    // through ExplicitFrameworksRoot.
    ProgressManager.checkCanceled()
    when (root) {
      is HeaderMapRoot -> {
        // The !! throws if the factory gives no path for this root.
        val path = HeadersSearchRootFactory.fromSearchRoot(root)!!
        builder.withHeaderSearchPath(path)
      }

      is FrameworksSearchRoot -> {
        builder.withFrameworkSearchPath(VfsUtilCore.urlToPath(root.url))
      }

      is IncludedHeadersRoot -> {
        val path = HeadersSearchRootFactory.fromSearchRoot(root)!!
        withPossiblyRecursiveHeadersSearchPath(builder, path, switchBuilderSession)
      }

      is ProjectHeadersRoot -> {
        // Nothing is added when the root has no headers or header map generation is turned off.
        if (root.headers.isEmpty() || !XcodeMetaDataOCWorkspaceSynchronizer.shouldGenerateHeaderMaps()) return
        // Kept lazy so PROJECT_TEMP_DIR is resolved only when the session has no cached map for
        // this root.
        val tempDirProducer = { resolveConfiguration.buildSettings.forPrebuild().getBuildSetting("PROJECT_TEMP_DIR").absoluteFile }
        val headerMapPath = getHeaderMapPath(
          root,
          "appcode-project-headers.hmap",
          tempDirProducer,
          switchBuilderSession
        ) {
          // distinctBy keeps the first header for each name, so a duplicate name maps to the first
          // path only; keys are bare file names.
          OCMutableHeaderMap.create(root.headers.size).apply { root.headers.distinctBy { it.name }.forEach { put(it.name, it.path) } }
        }
        if (headerMapPath == null) return
        // USER headers go on the quote-include path, so only quoted includes resolve through the
        // map; other kinds go on the normal include path.
        if (root.kind === HeadersSearchPath.Kind.USER) {
          builder.withQuoteIncludePath(headerMapPath)
        }
        else {
          builder.withIncludePath(headerMapPath)
        }
      }

      is ExplicitFrameworksRoot -> {
        // Each framework is handled as a root of its own, which normally lands in the
        // LocalFramework branch or the silent RealFramework case.
        for (framework in root.frameworks) {
          processRoot(builder, framework, switchBuilderSession)
        }
      }

      is LocalFramework -> {
        if (root.headers.isEmpty() || !XcodeMetaDataOCWorkspaceSynchronizer.shouldGenerateHeaderMaps()) return
        val tempDirProducer = { root.buildSettings.forPrebuild().getBuildSetting("TEMP_DIR").absoluteFile }
        val headerMapPath = getHeaderMapPath(
          root,
          "appcode-all-target-headers.hmap",
          tempDirProducer,
          switchBuilderSession
        ) {
          OCMutableHeaderMap.create(root.headers.size)
            .apply { root.headers.distinctBy { it.name }.forEach { put(root.name + "/" + it.name, it.path) } }
        }
        if (headerMapPath == null) return
        builder.withIncludePath(headerMapPath)
      }

      // Other RealFramework roots add no switches. Any root type not matched above throws.
      !is RealFramework -> {
        throw IllegalArgumentException("Unhandled search root $root")
      }
    }
  }

  private fun withPossiblyRecursiveHeadersSearchPath(
    builder: CompilerSpecificSwitchBuilder,
    path: HeadersSearchPath,
    switchBuilderSession: XcodeMetaDataOCWorkspaceSynchronizer.SwitchBuilderSession
  ) {
    // The session may expand one path into several directories and reuses the cached expansion for
    // later files.
    for (searchPath in switchBuilderSession.cacheAndGetRecursivePaths(path)) {
      builder.withHeaderSearchPath(searchPath)
    }
  }

  private fun getHeaderMapPath(
    root: HeadersSearchRoot,
    @NonNls headerMapName: String,
    tempDirProducer: () -> File?,
    switchBuilderSession: XcodeMetaDataOCWorkspaceSynchronizer.SwitchBuilderSession,
    headerMapProducer: () -> OCHeaderMap
  ): String? {
    // A root processed earlier in this session reuses its recorded file name, so the map is built
    // only once.
    val cachedPath = switchBuilderSession.getHeaderMapInfo(root)
    if (cachedPath != null) {
      return cachedPath.fileName
    }
    val headerMapPath = computeHeaderMapPath(headerMapName, tempDirProducer)
    // When no temp directory is available, an empty map is registered instead of running the
    // producer.
    val headerMap = if (headerMapPath != null) headerMapProducer() else OCHeaderMap.emptyMap()
    // The session records a null path for an empty map.
    val resultPath = if (headerMap.isEmpty()) null else headerMapPath
    switchBuilderSession.addHeaderMap(root, resultPath, headerMap)
    return headerMapPath
  }

  private fun computeHeaderMapPath(headerMapName: String, tempDirProducer: () -> File?): String? {
    val tempDir = tempDirProducer() ?: return null
    // Missing temp directories are created. If mkdirs fails, an error is logged and no header map
    // path is returned.
    var ready = tempDir.exists()
    if (!ready) {
      ready = tempDir.mkdirs()
    }
    if (!ready) {
      OCLog.LOG.error("Some IO error during header map generation")
      return null
    }
    // Only the path is computed here; the file itself is not created or written.
    val headerMapFile = File(tempDir, headerMapName)
    return headerMapFile.path
  }
}
