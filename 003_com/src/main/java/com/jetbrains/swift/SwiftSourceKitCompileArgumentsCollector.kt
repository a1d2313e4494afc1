package com.jetbrains.swift

import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfoManager
import com.jetbrains.swift.codeinsight.resolve.module.SourcekitModuleId
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager

/**
 * The compiler arguments SourceKit needs for a request: for a source file (the module it is compiled in, its
 * sibling sources, target and SDK, include paths) and for reading a library module's interface. Build systems
 * register their own collectors (extension point `com.jetbrains.swift.sourceKitCompileArgumentsCollector`); a
 * file no collector takes is compiled as its resolve configuration says ([forConfigurations]).
 */
abstract class SwiftSourceKitCompileArgumentsCollector<T : SwiftSourceKitCompileArgumentsCollector.BaseInfo> {

  /** What a file's arguments are made from, gathered under a read action. */
  open class BaseInfo(val file: PsiFile, val document: Document, val configuration: OCResolveConfiguration)

  /** Which search paths a module read passes: the SDK's, and/or the project's own (-I, -F). */
  enum class ModuleReadOption { SDK, CUSTOM }

  /** Whether this collector knows how [file] is compiled. */
  abstract fun isApplicable(file: PsiFile): Boolean

  /** Whether this collector knows how code of [configuration] is compiled. */
  abstract fun isApplicable(configuration: OCResolveConfiguration): Boolean

  /** The information the arguments for [file] are made from; null when the file is compiled in no configuration. */
  abstract fun collectInformation(file: PsiFile): T?

  /** The arguments of a request on [info]'s file (for highlighting: with the diagnostics switches). */
  abstract fun getArgumentsForInfo(info: T, forHighlighting: Boolean): List<String>

  /** The arguments for reading [module]'s interface as [configuration] sees it. */
  abstract fun getArgumentsForModuleRead(module: SourcekitModuleId,
                                         configuration: OCResolveConfiguration,
                                         vararg options: ModuleReadOption): List<String>

  fun getArgumentsForFile(file: PsiFile, forHighlighting: Boolean): List<String>? =
    collectInformation(file)?.let { getArgumentsForInfo(it, forHighlighting) }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<SwiftSourceKitCompileArgumentsCollector<*>> =
      ExtensionPointName.create("com.jetbrains.swift.sourceKitCompileArgumentsCollector")

    private val forConfigurations = ConfigurationArgumentsCollector()

    @Suppress("UNCHECKED_CAST")
    private fun collectors(): List<SwiftSourceKitCompileArgumentsCollector<BaseInfo>> =
      EP_NAME.extensionList.map { it as SwiftSourceKitCompileArgumentsCollector<BaseInfo> } + forConfigurations

    @JvmStatic
    fun findInstance(file: PsiFile): SwiftSourceKitCompileArgumentsCollector<BaseInfo>? =
      collectors().firstOrNull { it.isApplicable(file) }

    @JvmStatic
    fun findInstance(configuration: OCResolveConfiguration): SwiftSourceKitCompileArgumentsCollector<BaseInfo>? =
      collectors().firstOrNull { it.isApplicable(configuration) }

    /** The arguments for asking which groups a module's interface has: the module's SDK and target. */
    @JvmStatic
    fun getArgumentsForModuleGroupReading(module: SourcekitModuleId): List<String> = sdkArguments(module)

    internal fun sdkArguments(module: SourcekitModuleId): List<String> {
      val sdkInfo = module.sdkInfo ?: return emptyList()
      val result = mutableListOf("-target", sdkInfo.llvmTargetTriple)
      sdkInfo.sdkPath?.let { result += listOf("-sdk", it) }
      return result
    }
  }

  /**
   * Arguments from a resolve configuration alone: the module name, the configuration's Swift sources, the target
   * triple and SDK of its [SdkInfoManager] info and the module manager's extra include paths.
   */
  private class ConfigurationArgumentsCollector : SwiftSourceKitCompileArgumentsCollector<BaseInfo>() {
    override fun isApplicable(file: PsiFile): Boolean = SwiftConfigurationUtil.getActiveConfiguration(file) != null

    override fun isApplicable(configuration: OCResolveConfiguration): Boolean = true

    override fun collectInformation(file: PsiFile): BaseInfo? {
      val configuration = SwiftConfigurationUtil.getActiveConfiguration(file) ?: return null
      val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return null
      return BaseInfo(file, document, configuration)
    }

    override fun getArgumentsForInfo(info: BaseInfo, forHighlighting: Boolean): List<String> {
      val configuration = info.configuration
      val result = mutableListOf<String>()
      SwiftModuleManager.getInstance(configuration.project).getProductModuleName(configuration)?.let {
        result += listOf("-module-name", it)
      }
      result += targetArguments(configuration)
      result += includeArguments(configuration)
      val path = info.file.virtualFile?.path
      // The file itself goes first, then the other Swift sources of its module.
      if (path != null) result += path
      for (source in configuration.sources) {
        if (source.extension == "swift" && source.path != path) result += source.path
      }
      return result
    }

    override fun getArgumentsForModuleRead(module: SourcekitModuleId,
                                           configuration: OCResolveConfiguration,
                                           vararg options: ModuleReadOption): List<String> {
      val result = mutableListOf<String>()
      if (options.isEmpty() || ModuleReadOption.SDK in options) result += sdkArguments(module)
      if (ModuleReadOption.CUSTOM in options) result += includeArguments(configuration)
      return result
    }

    private fun targetArguments(configuration: OCResolveConfiguration): List<String> {
      val sdkInfo = SdkInfoManager.getSdkInfoOf(configuration)
      val result = mutableListOf("-target", sdkInfo.llvmTargetTriple)
      sdkInfo.sdkPath?.let { result += listOf("-sdk", it) }
      return result
    }

    private fun includeArguments(configuration: OCResolveConfiguration): List<String> =
      SwiftModuleManager.getInstance(configuration.project).getAdditionalSwiftIncludePaths(configuration)
        .flatMap { listOf("-I", it.path.path) }
  }
}
