/*
 * Models the content of a Swift package manifest as serializable interfaces, finds the manifest
 * file in a package directory and picks the JSON parser for a tools version. File lookup first
 * tries names tied to the current compiler version and falls back to "Package.swift". That name
 * list is built once, on first use. Target works out its source root either from an explicit path
 * or by probing conventional directories, and it finds its public headers under that root.
 */
package com.jetbrains.swift.swiftpm.manifest

import com.intellij.openapi.externalSystem.model.ExternalSystemException
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.SwiftCompilerSettings
import java.io.File
import java.io.Serializable
import java.util.Locale

/**
 * Models an object stored in "Package.swift" file which describes a Swift Package Manager configuration.
 */
class SwiftPackageManifest {

  /** Manifest tools version */
  enum class Version(val major: Int, val minor: Int? = null) {
    V3(3),
    V4(4),
    V4dot2(4,2),
    V5(5),
    V5dot1(5,1),
    V5dot2(5,2),
    V5dot3(5,3),
    V5dot4(5,4),
    V5dot5(5,5),
    V5dot6(5,6);

    /**
     * Prints only the major part when minor is null, so V4dot2 gives "4.2" and V5 gives "5".
     */
    override fun toString(): String = minor ?.let { "$major.$it" } ?: major.toString()
  }

  interface Product : Serializable {
    val name: String
    val targets: List<String>
    val isLibrary: Boolean
    val isExecutable: Boolean
  }

  interface TargetDependency: Serializable {
    val name: String
  }

  interface TargetDependencyCondition : Serializable {
    val config: String
    val platformNames: List<String>
  }

  interface Target : Serializable {
    val name: String

    val isSystem: Boolean
      get() {return false}

    val isPlugin: Boolean
      get() {return false}

    val path: String?

    val isExplicitlyExecutable: Boolean
      get()  {return false}

    val isTest: Boolean
    val providers: List<SystemPackageProvider>?
      get() {return null}
    val dependencies: List<TargetDependency>

    val sources: List<String>?
      get() {return null}

    // Exclude files and directories
    val exclude: List<String>?
      get() {return null}

    val publicHeadersPath: String?
      get() {return null}

    val settings: List<ToolSettings>

    /**
     * An explicit path is resolved relative to rootDir. Otherwise the first conventional directory
     * that holds a child named after the target wins, so a test target "FooTests" tries
     * Tests/FooTests, then Sources/FooTests, and so on. The method returns null when nothing
     * exists and never creates directories.
     */
    fun getSourceRoot(rootDir: VirtualFile): VirtualFile? {
      val path = path
      return if (path != null) {
        rootDir.findFileByRelativePath(path)
      } else predefinedSourcesDirectories.asSequence()
        .mapNotNull { rootDir.findFileByRelativePath(it)?.findFileByRelativePath(name) }.firstOrNull()

    }

    private val predefinedSourcesDirectories
      get() = when {
        isPlugin -> listOf("Plugins")
        isTest -> listOf("Tests", "Sources", "Source", "src", "srcs")
        else -> listOf("Sources", "Source", "src", "srcs")
      }

    /**
     * Returns null whenever the source root can't be found. Without publicHeadersPath it tries
     * "include" first and then "Include".
     */
    fun resolvePublicIncludesDirectory(rootDir: VirtualFile): VirtualFile? {
      val sourceRoot = getSourceRoot(rootDir)
      val publicHeadersPath = publicHeadersPath
      return if (publicHeadersPath != null) {
        sourceRoot?.findFileByRelativePath(publicHeadersPath)
      } else sourceRoot?.findChild("include")
             ?: sourceRoot?.findChild("Include")
    }
  }

  /**
   * Describes system package dependency
   */
  interface SystemPackageProvider: Serializable {
    val kind: SystemPackageKind
    val packages: List<String>
  }

  enum class SystemPackageKind {
    BREW, APT;

    /**
     * Locale.US keeps the lowercasing independent of the default locale, so BREW always gives
     * "brew".
     */
    val providerName: String
      get() = name.lowercase(Locale.US)

    val executableName: String
      get() = when(this) {
        BREW -> "brew"
        APT -> "apt-get"
      }
  }

  interface Package : Serializable {
    // Build data
    val name: String
    val pkgConfig: String?
    val providers: List<SystemPackageProvider>?
    val targets: List<Target>
    val products: List<Product>?
  }

  interface ToolSettingsKind  : Serializable {
    val define: Map<String, String>?
    val headerSearchPath: Map<String, String>?
  }

  /** Describes build configurations (Debug, Release, Platform-specific defines) */
  interface ToolSettings : Serializable {
    // Old style
    val name: String?

    // Old style
    val value: List<String>?

    val tool: String
    val condition: TargetDependencyCondition?

    // New style
    val kind: ToolSettingsKind?

    enum class Kind {
      Define,
      HeaderSearchPath,
      Unknown
    }

    /**
     * An old-style name takes precedence over the new-style kind. In the kind, define is checked
     * before headerSearchPath.
     */
    fun parseKind() : Kind {
      return when (name) {
        "define" -> Kind.Define
        "headerSearchPath" -> Kind.HeaderSearchPath
        else -> {
          if (kind?.define != null) Kind.Define
          else if (kind?.headerSearchPath != null) Kind.HeaderSearchPath
          else Kind.Unknown
        }
      }
    }

    /**
     * An old-style value list is returned as is. Otherwise only the values of the define map are
     * taken, or of headerSearchPath if define is null, and the keys are dropped. With neither
     * present the result is empty.
     */
    fun extractValue() : List<String> {
      value?.let { return it }
      val elements = kind?.define ?: kind?.headerSearchPath
      return elements?.values?.toList() ?: emptyList()
    }
  }

  interface Parser {
    fun fromJson(jsonString: String): Package
  }

  companion object {
    const val SERIALIZATION_VERSION = 1

    @NlsSafe
    const val DEFAULT_FILE_NAME = "Package.swift"


    // Version specific "Package@swift" spec file have the following priorities:
    // 1) Package@swift-X.Y.Z.swift
    // 2) Package@swift-X.Y.swift
    // 3) Package@swift-X.swift
    // 4) Package.swift
    private val versionSpecifiedFileNames: List<String> by lazy {
      val compilerVersion = SwiftCompilerSettings.getCompilerVersion()
      val names = ArrayList<String>()
      names += "Package@swift-${compilerVersion.major}.${compilerVersion.minor}.${compilerVersion.bugfix}.swift"
      // Walks the minor version down to 0, so compiler 5.3.1 yields 5.3.1, 5.3, 5.2, 5.1, 5.0 and
      // then plain 5, in priority order.
      for (i in compilerVersion.minor downTo 0) {
        names += "Package@swift-${compilerVersion.major}.${i}.swift"
      }
      names += "Package@swift-${compilerVersion.major}.swift"
      names
    }

    /**
     * The default name uses fileNameEquals, whose case handling follows the file system, while
     * version-specific names are compared ignoring case.
     */
    private fun isValid(fileName: String) = when {
      FileUtilRt.fileNameEquals(fileName, DEFAULT_FILE_NAME) -> true
      versionSpecifiedFileNames.any { it.equals(fileName, ignoreCase = true) } -> true
      else -> false
    }

    fun isValid(file: VirtualFile) = isValid(file.name)

    /**
     * For a directory, the children are matched case-insensitively against the version-specific
     * names in priority order, and only then is an exact "Package.swift" child looked up. A
     * non-directory is returned only if its name is one of the accepted names.
     */
    fun find(file: VirtualFile): VirtualFile? = if (file.isDirectory) {
      file.children.let {
        versionSpecifiedFileNames.asSequence()
          .mapNotNull { name -> it.find { child -> child.name.equals(name, ignoreCase = true) } }
          .firstOrNull()
      } ?: file.findChild(DEFAULT_FILE_NAME)
    } else {
      if (isValid(file)) file else null
    }

    /**
     * Each candidate is checked with isFile. Unlike the VirtualFile overload, a given plain file
     * is returned whenever it exists, without checking its name.
     */
    fun find(file: File): File? = if (file.isDirectory) {
      versionSpecifiedFileNames.asSequence()
        .map { File(file, it) }
        .find { it.isFile } ?: File(file, DEFAULT_FILE_NAME).takeIf { it.isFile }
    } else {
      if (file.isFile) file else null
    }

    /**
     * The when is exhaustive over Version, so adding a constant forces a new branch. V3 throws
     * instead of returning, and every 5.x version shares the V5 parser.
     */
    fun getParser(version: Version) : Parser {
      return when (version) {
        Version.V3 -> throw ExternalSystemException("SwiftPM 3.0 is no longer supported")
        Version.V4 -> SwiftPackageManifestV4.Parser
        Version.V4dot2 -> SwiftPackageManifestV4dot2.Parser
        Version.V5, Version.V5dot1, Version.V5dot2, Version.V5dot3 ,
        Version.V5dot4, Version.V5dot5, Version.V5dot6 -> SwiftPackageManifestV5.Parser
      }
    }
  }
}
