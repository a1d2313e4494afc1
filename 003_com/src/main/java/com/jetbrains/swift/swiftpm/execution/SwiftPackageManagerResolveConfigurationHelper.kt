/*
 * Builds resolve configurations for Swift Package Manager targets: the compiler, arguments and
 * per-file language settings the IDE uses for code insight. There is one configuration per target,
 * SDK and architecture. While resolveProjectConfigurations runs, every add* call only fills an
 * in-memory batch that is returned at the end. Outside that window, each add mutates the
 * workspace's external module and republishes the project data. Configuration ids pack package,
 * target, SDK id and architecture id into one string, and the companion parses them back to
 * recover those values. ModifiableModel edits the source files of one existing configuration.
 */
package com.jetbrains.swift.swiftpm.execution

import com.intellij.openapi.externalSystem.model.ExternalProjectInfo
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataManagerImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.AppleSdkManagerBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.external.system.model.ExternalFileConfiguration
import com.jetbrains.cidr.external.system.model.ExternalLanguageConfiguration
import com.jetbrains.cidr.external.system.model.ExternalModule
import com.jetbrains.cidr.external.system.model.ExternalResolveConfiguration
import com.jetbrains.cidr.external.system.model.impl.ExternalFileConfigurationImpl
import com.jetbrains.cidr.external.system.model.impl.ExternalLanguageConfigurationImpl
import com.jetbrains.cidr.external.system.model.impl.ExternalResolveConfigurationImpl
import com.jetbrains.cidr.external.system.workspace.ExternalWorkspace
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.compiler.AppleClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.lang.compiler.SwiftCompilerKind
import com.jetbrains.swift.languageKind.SwiftLanguageKind
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerConstants
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.workspace.SwiftPackageResolveContextsCache

import java.io.File

import kotlin.jvm.JvmStatic
import kotlin.jvm.Volatile

import org.jetbrains.annotations.NonNls

/**
 * Project-level light service; obtain it through getInstance so each project has its own
 * collecting state.
 */
@Service
class SwiftPackageManagerResolveConfigurationHelper(val project: Project) {

  /**
   * Non-null only inside resolveProjectConfigurations. Its presence is what switches
   * addConfiguration from writing the external module to collecting. Volatile lets other threads
   * see when a batch is open or closed.
   */
  @Volatile
  private var initialConfigurations: MutableSet<ExternalResolveConfiguration>? = null

  /**
   * Looked up on every access rather than cached, so it always reflects the project's current
   * workspace instance.
   */
  private val workspace: SwiftPackageManagerWorkspace
    get() = SwiftPackageManagerWorkspace.getInstance(project)

  private val resolveContextsCache: SwiftPackageResolveContextsCache
    get() = SwiftPackageManagerWorkspace.getInstance(project).resolveContextsCache

  fun resolveProjectConfigurations(block: () -> Unit): Collection<ExternalResolveConfiguration> {
    // A nested or overlapping call fails instead of mixing two batches into one set.
    if (initialConfigurations != null) throw AssertionError("Two project updates at the same time are not allowed")

    initialConfigurations = mutableSetOf()

    try {
      // The block is expected to call the add* methods; each one lands in the set opened just
      // above.
      block()
      return initialConfigurations!!
    } finally {
      // Cleared even when the block throws, so a failed update does not make every later update
      // hit the assertion.
      initialConfigurations = null
    }
  }

  /**
   * During a batch this returns only the configurations collected so far, not the ones already
   * stored in the external module.
   */
  private val allConfigurations: Collection<ExternalResolveConfiguration>
    get() {
      val currentList = initialConfigurations
      if (currentList != null) return currentList

      // Returns empty when there is no external module at all, or when the pair holds no module.
      val (_, extModule) = workspace.findExternalModule() ?: return emptyList()
      return extModule?.resolveConfigurations ?: emptyList()
    }

  fun getConfigurations(targetId: SwiftPackageManagerTargetId): List<ExternalResolveConfiguration> {
    // Prefix matching returns every SDK and architecture variant of the target. For package P and
    // target T the prefix is "swiftpm-P###T###". The trailing delimiter keeps target "TT" from
    // matching target "T".
    return allConfigurations.filter { it.id.startsWith(configurationIdPrefixForAllSdksAndArchitectures(targetId)) }
  }

  /**
   * Exactly one external project entry for the SwiftPM system id is required; zero or several
   * entries throw IllegalStateException.
   */
  private fun findExternalProjectInfo(): ExternalProjectInfo {
    val externalProjectsData = ProjectDataManager.getInstance()
      .getExternalProjectsData(project, SwiftPackageManagerConstants.SYSTEM_ID)
    return externalProjectsData.singleOrNull()
           ?: throw IllegalStateException("Failed to update external module – project not initialized")
  }

  /**
   * The project info is fetched first, so an uninitialized project throws before anything is
   * touched. The block mutates the module in place, and updateExternalProjectData then republishes
   * the changed data. A missing module is only logged and the block never runs.
   */
  private fun updateExternalModule(block: (ExternalModule) -> Unit) {
    val projectInfo = findExternalProjectInfo()
    val extModule = SwiftPackageManagerWorkspace.getInstance(project).findExternalModule()?.second
    if (extModule == null) {
      SwiftPackageManagerLog.LOG.error("Failed to update external module – not found")
      return
    }

    block(extModule)
    ProjectDataManagerImpl.getInstance().updateExternalProjectData(project, projectInfo)
  }

  /**
   * A configuration reaches the external module only when no collection is running; otherwise it
   * goes into the collecting set.
   */
  private fun addConfiguration(configuration: ExternalResolveConfiguration) {
    val collecting = initialConfigurations
    if (collecting != null) {
      collecting.add(configuration)
    } else {
      // Requires the module's resolveConfigurations to be a mutable collection at runtime; the
      // cast fails otherwise.
      updateExternalModule { extModule ->
        (extModule.resolveConfigurations as MutableCollection<ExternalResolveConfiguration>).add(configuration)
      }
    }
  }

  /**
   * Adds one configuration for each SDK and architecture pair already loaded in the
   * resolve-contexts cache. Nothing is added when there is no build root or no loaded pair.
   */
  fun addSourceConfiguration(targetId: SwiftPackageManagerTargetId, sourceFiles: Set<File>) {
    val buildWorkingDir = workspace.buildRoot ?: return
    for ((sdk, arch) in loadedSdkAndArchitectures(targetId)) {
      addConfiguration(targetId, sdk, arch, buildWorkingDir, sourceFiles)
    }
  }

  private fun addConfiguration(
    targetId: SwiftPackageManagerTargetId,
    sdk: AppleSdkBase,
    arch: ArchitectureValue,
    buildWorkingDir: File,
    sourceFilesIO: Collection<File>
  ) {
    // Files whose language cannot be determined are dropped here, so a configuration can end up
    // with fewer files than it was given.
    val fileConfigurations = collectExternalFileConfigurations(sourceFilesIO, sdk, arch, targetId)

    val configuration = ExternalResolveConfigurationImpl(
      configurationId(targetId, sdk, arch),
      targetId.targetName,
      externalResolveConfigurationVariant(sdk, arch),
      buildWorkingDir,
      null,
      allLanguageConfigurations(sdk, arch, targetId),
      fileConfigurations
    )
    addConfiguration(configuration)
  }

  private fun collectExternalFileConfigurations(
    sourceFilesIO: Collection<File>,
    sdk: AppleSdkBase,
    arch: ArchitectureValue,
    targetId: SwiftPackageManagerTargetId
  ): Set<ExternalFileConfiguration> {
    // The LinkedHashSet keeps the input order and collapses equal file configurations.
    return sourceFilesIO.mapNotNullTo(LinkedHashSet<ExternalFileConfiguration>()) { file ->
      newFileConfiguration(file, sdk, arch, targetId)
    }
  }

  private fun externalResolveConfigurationVariant(sdk: AppleSdkBase, arch: ArchitectureValue): List<String> {
    // Gives a single label: the SDK display name followed by the architecture's string form in
    // square brackets.
    return listOf("${sdk.displayName} [$arch]")
  }

  fun loadedSdkAndArchitectures(targetId: SwiftPackageManagerTargetId): List<Pair<AppleSdkBase, ArchitectureValue>> {
    return resolveContextsCache.loadedContextsForTargetId(project, targetId)
  }

  /**
   * Unlike the loaded variant, this accepts a null target id and passes it to the cache as is.
   */
  fun unloadedSdkAndArchitectures(targetId: SwiftPackageManagerTargetId?): List<Pair<AppleSdkBase, ArchitectureValue>> {
    return resolveContextsCache.unloadedContextsForTargetId(project, targetId)
  }

  /**
   * Manifests always use the host Swift SDK, not the cached contexts, and get only a Swift
   * language configuration. The display name comes from the bundle message with the package name.
   * Nothing is added without a build root or a host SDK.
   */
  fun addManifestConfiguration(targetId: SwiftPackageManagerTargetId, manifestFile: File) {
    val buildWorkingDir = workspace.buildRoot ?: return
    val sdk = AppleSdkManagerBase.getInstance().hostSwiftSdk ?: return
    for (arch in sdk.possibleArchitectures) {
      val fileConfigurations: MutableSet<ExternalFileConfiguration> = LinkedHashSet()
      // If the manifest's extension is not recognized, the configuration is still added but has no
      // files.
      ContainerUtil.addIfNotNull(fileConfigurations, newFileConfiguration(manifestFile, sdk, arch, targetId))
      val configuration = ExternalResolveConfigurationImpl(
        configurationId(targetId, sdk, arch),
        SwiftPackageManagerBundle.message("package.manifest", targetId.packageName),
        externalResolveConfigurationVariant(sdk, arch),
        buildWorkingDir,
        null,
        swiftLanguageConfigurations(sdk, arch, targetId).toMutableSet(),
        fileConfigurations
      )
      addConfiguration(configuration)
    }
  }

  /**
   * Same as source targets, except that the SDK and architectures come from the host Swift SDK
   * instead of the resolve-contexts cache.
   */
  fun addPluginConfiguration(targetId: SwiftPackageManagerTargetId, sourceFiles: Set<File>) {
    val buildWorkingDir = workspace.buildRoot ?: return
    val sdk = AppleSdkManagerBase.getInstance().hostSwiftSdk ?: return
    for (arch in sdk.possibleArchitectures) {
      addConfiguration(targetId, sdk, arch, buildWorkingDir, sourceFiles)
    }
  }

  /**
   * System targets get only a C language configuration. Every file is forced to C regardless of
   * its extension, so no file is dropped for an unknown extension.
   */
  fun addSystemConfiguration(targetId: SwiftPackageManagerTargetId, sourceFiles: Set<File>) {
    val buildWorkingDir = workspace.buildRoot ?: return

    for ((sdk, arch) in loadedSdkAndArchitectures(targetId)) {
      val configuration = ExternalResolveConfigurationImpl(
        configurationId(targetId, sdk, arch),
        targetId.targetName,
        externalResolveConfigurationVariant(sdk, arch),
        buildWorkingDir,
        null,
        cLanguageConfigurations(sdk, arch, targetId).toMutableSet(),
        sourceFiles.mapNotNull { newFileConfiguration(it, sdk, arch, targetId, CLanguageKind.C) }.toMutableSet()
      )

      addConfiguration(configuration)
    }
  }

  /**
   * Edits an existing configuration through the workspace's modifiable model, wrapped in
   * ModifiableModel, and passes the file to the caller's block. The private overload then
   * republishes the project data.
   */
  fun updateExternalModule(
    file: VirtualFile,
    configuration: ExternalResolveConfiguration,
    targetId: SwiftPackageManagerTargetId,
    block: ModifiableModel.(file: VirtualFile) -> Unit
  ) {
    updateExternalModule { _ ->
      workspace.updateResolveConfiguration(configuration) { model ->
        ModifiableModel(project, configuration, targetId, model).block(file)
      }
    }
  }

  private fun swiftLanguageConfigurations(sdk: AppleSdkBase, arch: ArchitectureValue, targetId: SwiftPackageManagerTargetId): Sequence<ExternalLanguageConfiguration> {
    // Swift uses the configured Swift compiler; all other kinds fall back to the clang default of
    // ocLanguageConfigurations.
    return ocLanguageConfigurations(SwiftLanguageKind, sdk, arch, targetId, compilerExe = SwiftCompilerSettings.getInstance().swiftCompiler)
  }

  private fun cLanguageConfigurations(sdk: AppleSdkBase, arch: ArchitectureValue, targetId: SwiftPackageManagerTargetId): Sequence<ExternalLanguageConfiguration> {
    return ocLanguageConfigurations(CLanguageKind.C, sdk, arch, targetId)
  }

  private fun cppLanguageConfigurations(sdk: AppleSdkBase, arch: ArchitectureValue, targetId: SwiftPackageManagerTargetId): Sequence<ExternalLanguageConfiguration> {
    return ocLanguageConfigurations(CLanguageKind.CPP, sdk, arch, targetId)
  }

  /**
   * Objective-C and Objective-C++ are produced as two separate entries.
   */
  private fun objcLanguageConfigurations(sdk: AppleSdkBase, arch: ArchitectureValue, targetId: SwiftPackageManagerTargetId): Sequence<ExternalLanguageConfiguration> =
    ocLanguageConfigurations(CLanguageKind.OBJ_C, sdk, arch, targetId) +
    ocLanguageConfigurations(CLanguageKind.OBJ_CPP, sdk, arch, targetId)

  /**
   * The default compiler is read from settings on each call. The result is a one-element sequence
   * so that callers can join kinds with +.
   */
  private fun ocLanguageConfigurations(
    lang: OCLanguageKind,
    sdk: AppleSdkBase,
    arch: ArchitectureValue,
    targetId: SwiftPackageManagerTargetId,
    compilerExe: File? = SwiftCompilerSettings.getInstance().clangCompiler
  ): Sequence<ExternalLanguageConfiguration> {
    return sequenceOf(ExternalLanguageConfigurationImpl(
      lang,
      getCompilerKind(lang),
      compilerExe,
      getCompilerArguments(lang, sdk, arch, targetId)
    ))
  }

  private fun getCompilerArguments(
    lang: OCLanguageKind,
    sdk: AppleSdkBase,
    arch: ArchitectureValue,
    targetId: SwiftPackageManagerTargetId
  ): List<String> {
    // Arguments are flattened in RAW format, so each switch and its value is a separate list item.
    return getCompilerSwitches(lang, sdk, arch, targetId).getList(CidrCompilerSwitches.Format.RAW)
  }

  private fun getCompilerSwitches(
    languageKind: OCLanguageKind,
    sdk: AppleSdkBase,
    arch: ArchitectureValue,
    targetId: SwiftPackageManagerTargetId
  ): CidrCompilerSwitches<*> {

    val includeDirs = workspace.getTargetIncludeDirs(targetId)
    // Flags are always taken for the "debug" configuration, matching the DEBUG macro added below.
    val flags = workspace.getCompilerFlagsForTarget(targetId, sdk, languageKind, "debug")

    val switches = getCompilerKind(languageKind)
      .getSwitchBuilder(CidrSwitchBuilder())

    switches.withSwitches(flags)
    switches.withMacro("SWIFT_PACKAGE")
    switches.withMacro("DEBUG")

    // A sysroot is passed only when the SDK knows its home path.
    sdk.getHomePath()?.let { homePath ->
      switches.withSysroot(homePath)
    }

    val archId = arch.id

    // The target triple comes from the SDK for the given architecture id, so one target built for
    // two architectures yields different argument lists.
    switches.withTarget(sdk.getDefaultLLVMTargetTriple(archId))

    // On Windows SDKs, XCTest headers are exposed through usr/lib/swift/<platform> and its
    // per-architecture subdirectory. This happens only when the locator finds an XCTest directory.
    if (sdk.isWindows) {
      val xctestDir = XCTestWindowsLocator.getInstance()?.xctestDir

      if (xctestDir != null) {
        val xctestLibDir = xctestDir
          .resolve("usr")
          .resolve("lib")
          .resolve("swift")
          .resolve(sdk.getPlatformName())

        switches.withIncludePath(xctestLibDir.getPath())
        switches.withIncludePath(xctestLibDir.resolve(arch.id).getPath())
      }
    }

    // Manifest targets need the PackageDescription directory on the include path; plugin targets
    // get the plugin directory only when it is known.
    if (targetId.isManifest) {
      switches.withIncludePath(SwiftPackageManagerExecutionHelper.getInstance().packageDescriptionDir)
    }

    if (workspace.isPlugin(targetId)) {
      SwiftPackageManagerExecutionHelper.getInstance().packagePluginDir?.let {
        switches.withIncludePath(it)
      }
    }

    // Swift returns here, so the -arch and --include-directory switches below reach C-family kinds
    // only.
    if (languageKind == SwiftLanguageKind) {
      return switches.build()
    }

    switches.withSwitch("-arch").withSwitch(arch.id)

    // Each target include directory is passed as an absolute path.
    for (dir in includeDirs) {
      switches.withSwitch("--include-directory").withSwitch(dir.absolutePath)
    }

    return switches.build()
  }

  /**
   * Swift and C++ are always present. The third group depends on the Objective-C setting:
   * Objective-C plus Objective-C++ when enabled, otherwise plain C, giving four or three entries.
   */
  private fun allLanguageConfigurations(sdk: AppleSdkBase, arch: ArchitectureValue, targetId: SwiftPackageManagerTargetId): Set<ExternalLanguageConfiguration> {
    val baseConfigurations = swiftLanguageConfigurations(sdk, arch, targetId) +
                             cppLanguageConfigurations(sdk, arch, targetId)
    val languageConfigurations = when {
      OCLanguage.enableObjectiveCSettings() -> objcLanguageConfigurations(sdk, arch, targetId)
      else -> cLanguageConfigurations(sdk, arch, targetId)
    }

    return (baseConfigurations + languageConfigurations).toMutableSet()
  }

  /**
   * By default the language comes from the file extension; an explicit kind overrides it, as
   * system targets do with C. A null kind yields null, and callers skip the file.
   */
  private fun newFileConfiguration(
    file: File,
    sdk: AppleSdkBase,
    arch: ArchitectureValue,
    targetId: SwiftPackageManagerTargetId,
    languageKind: OCLanguageKind? = getLanguageKind(file)
  ): ExternalFileConfiguration? {
    val kind = languageKind ?: return null
    return ExternalFileConfigurationImpl(
      file,
      kind,
      getCompilerArguments(kind, sdk, arch, targetId)
    )
  }

  /**
   * Pairs the workspace's inner modifiable model with the configuration itself, so source changes
   * are applied to both sides.
   */
  data class ModifiableModel(
    private val project: Project,
    private val configuration: ExternalResolveConfiguration,
    private val targetId: SwiftPackageManagerTargetId,
    private val innerModel: ExternalWorkspace.ExternalResolveConfigurationModifiableModel
  ) {
    fun addSourceFile(file: VirtualFile) {
      val configurationId = configuration.id
      // SDK and architecture are recovered from the configuration id, so this works only for ids
      // in the swiftpm format whose SDK is still listed by the SDK manager.
      val sdk = extractSdk(configurationId)
      val arch = extractArch(configurationId)

      if (sdk == null || arch == null) {
        SwiftPackageManagerLog.LOG.error("Failed to update resolve configuration – no sdk or arch for file $file")
        return
      }

      val fileConfiguration = getInstance(project)
        .newFileConfiguration(VfsUtil.virtualToIoFile(file), sdk, arch, targetId)

      if (fileConfiguration == null) {
        SwiftPackageManagerLog.LOG.error("Failed to update resolve configuration – file configuration is null for $file")
        return
      }

      // The inner model only learns the file and its kind, while the configuration keeps the full
      // file configuration with its compiler arguments; both must be updated.
      innerModel.addSource(file, fileConfiguration.languageKind)
      configuration.fileConfigurations.add(fileConfiguration)
    }

    fun removeSourceFile(file: VirtualFile) {
      // Removal matches on the converted io file, so every file configuration for that path is
      // removed from the configuration.
      innerModel.removeSource(file)

      val fileIO = VfsUtil.virtualToIoFile(file)
      configuration.fileConfigurations.removeIf { it.file == fileIO }
    }
  }

  companion object {

    private const val CONFIGURATION_ID_PREFIX = "swiftpm-"

    /**
     * Always yields exactly one architecture: arm64 for device SDKs, otherwise the host
     * architecture. getResolveConfiguration relies on that single element.
     */
    @Suppress("DEPRECATION")
    val AppleSdkBase.possibleArchitectures: List<ArchitectureValue>
      get() = listOf(if (isDevice) ArchitectureValue.arm64 else ArchitectureValue.HOST_ARCH)

    @JvmStatic
    fun configurationId(targetId: SwiftPackageManagerTargetId, sdk: AppleSdkBase, arch: ArchitectureValue): String = configurationIdWithSdk(targetId, sdk, arch)

    /**
     * Example: package P and target T give "swiftpm-P###T###". The full id then appends the SDK
     * uniqueID, the delimiter and the architecture id.
     */
    private fun configurationIdPrefixForAllSdksAndArchitectures(targetId: SwiftPackageManagerTargetId): String = "$CONFIGURATION_ID_PREFIX${targetId.packageName}$DELIMITER${targetId.targetName}$DELIMITER"

    @NonNls
    private fun configurationIdWithSdk(targetId: SwiftPackageManagerTargetId, sdk: AppleSdkBase, arch: ArchitectureValue): String {
      return configurationIdPrefixForAllSdksAndArchitectures(targetId) + "${sdk.uniqueID}$DELIMITER${arch.id}"
    }

    @JvmStatic
    fun targetId(resolveConfiguration: OCResolveConfiguration?): SwiftPackageManagerTargetId? {
      // A null configuration gives null, as does an id that does not parse into four parts.
      return resolveConfiguration?.let { targetId(it.uniqueId) }
    }

    fun targetId(configurationId: String): SwiftPackageManagerTargetId? {
      // Part 0 is the package name and part 1 is the target name, in the order
      // configurationIdWithSdk writes them.
      val parts = parseConfigurationId(configurationId) ?: return null
      return SwiftPackageManagerTargetId(parts[0], parts[1])
    }


    @JvmStatic
    fun sdkId(configurationId: String): String? {
      // Part 2 is the SDK uniqueID, written third when the id is built.
      return parseConfigurationId(configurationId)?.get(2)
    }

    fun extractSdk(resolveConfigurationUniqueId: String): AppleSdkBase? {
      val sdkUniqueID = sdkId(resolveConfigurationUniqueId) ?: return null
      val sdkManagerBase = AppleSdkManagerBase.getInstance()

      @Suppress("DEPRECATION")
      return sdkManagerBase.swiftSdks.firstOrNull { it.uniqueID == sdkUniqueID }
    }

    @JvmStatic
    fun architectureId(configurationId: String): String? {
      // Part 3 is the architecture id.
      return parseConfigurationId(configurationId)?.get(3)
    }

    fun getResolveConfiguration(project: Project, targetId: SwiftPackageManagerTargetId, sdk: AppleSdkBase): OCResolveConfiguration? {
      // single() would throw if possibleArchitectures ever returned more or fewer than one entry.
      val configurationId = configurationId(targetId, sdk, sdk.possibleArchitectures.single())
      return OCWorkspace.getInstance(project).getConfigurationById(configurationId)
    }

    private fun parseConfigurationId(configurationId: String): List<String>? {
      // removePrefix leaves the string unchanged when the prefix is absent. Example:
      // "swiftpm-P###T###S###arm64" splits into [P, T, S, arm64]. Any package or target name
      // containing the delimiter changes the part count, and parsing then returns null.
      val prefixRemoved = configurationId.removePrefix(CONFIGURATION_ID_PREFIX)

      return prefixRemoved.split(DELIMITER)
        .takeIf { it.size == 4 }
    }

    fun extractArch(resolveConfigurationUniqueId: String): ArchitectureValue? {
      return architectureId(resolveConfigurationUniqueId)?.let { ArchitectureValue.create(it) }
    }

    private fun getLanguageKind(file: File): OCLanguageKind? {
      val extension = file.extension
      when {
        extension == "swift" -> {
          return SwiftLanguageKind
        }
        // Other known C-family extensions are classified by file name and then adjusted to the
        // Objective-C setting; unknown extensions return null.
        extension in OCFileTypeHelpers.allExtensions() -> {
          val result = OCFileTypeHelpers.getLanguageKind(file.name)
          return adjustLanguageKind(result)
        }
        else -> return null
      }
    }

    /**
     * Only Swift uses the Swift compiler kind; every other language kind is treated as Apple
     * clang.
     */
    private fun getCompilerKind(languageKind: OCLanguageKind): OCCompilerKind =
      when (languageKind) {
        is SwiftLanguageKind -> SwiftCompilerKind
        else -> AppleClangCompilerKind
      }

    /**
     * With Objective-C settings enabled, plain C becomes Objective-C. With them disabled, any
     * Objective-C kind becomes C. All other kinds and null pass through unchanged.
     */
    private fun adjustLanguageKind(result: OCLanguageKind?): OCLanguageKind? {
      @Suppress("DEPRECATION")
      when {
        OCLanguage.enableObjectiveCSettings() -> {
          if (result == CLanguageKind.C) {
            return CLanguageKind.OBJ_C
          }
        }
        else -> {
          if (result != null && result.isObjC) {
            return CLanguageKind.C
          }
        }
      }
      return result
    }

    fun getInstance(project: Project): SwiftPackageManagerResolveConfigurationHelper = project.service()
  }
}

/**
 * Used both to build and to split configuration ids; parseConfigurationId expects exactly three
 * occurrences after the prefix.
 */
private const val DELIMITER = "###"
