/*
 * Turns the JSON package description that Swift 4.2 emits into data classes implementing the
 * version-neutral SwiftPackageManifest interfaces. Parser hands the whole string to one Gson
 * instance with default settings, which fills Package and its nested targets, products,
 * dependencies and providers by matching field names. @SerializedName maps lowercase JSON strings
 * onto the enum constants and renames keys that differ from the property names. The flags isTest,
 * isSystem, isLibrary, isExecutable and kind are not stored; each is recomputed from an enum or a
 * name on every read.
 */
package com.jetbrains.swift.swiftpm.manifest

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

object SwiftPackageManifestV4dot2 {
  object Parser : SwiftPackageManifest.Parser {
    override fun fromJson(jsonString: String): Package {
      try {
        return GSON.fromJson(jsonString, Package::class.java)
      } catch (syntax: JsonSyntaxException) {
        // A syntax error is rethrown as IllegalStateException whose message holds the full raw
        // JSON, with the Gson exception kept as the cause.
        throw IllegalStateException("Swift 4.2 returned an incompatible package configuration:\n" + jsonString, syntax)
      }
    }

    private val GSON: Gson = GsonBuilder().create()
  }

  data class Package(override val name: String,
                     override val pkgConfig: String?,
                     override val providers: List<SystemPackageProvider>?,
                     val dependencies: List<PackageDependency>,
                     override val products: List<Product>?,
                     override val targets: List<Target>) : SwiftPackageManifest.Package

  data class PackageDependency(val url: String) : Serializable

  data class Target(override val name: String,
                    val type: TargetType,
                    override val dependencies: List<TargetDependency>,
                    override val path: String?,
           override val providers: List<SystemPackageProvider>?,
                    override val sources: List<String>?,
                    override val exclude: List<String>,
                    override val publicHeadersPath: String, override val settings: List<SwiftPackageManifest.ToolSettings> = emptyList()) : SwiftPackageManifest.Target {
    override val isTest: Boolean
      get() = type == SwiftPackageManifestV4dot2.TargetType.TEST

    override val isSystem: Boolean
      get() = type == SwiftPackageManifestV4dot2.TargetType.SYSTEM

  }

  enum class TargetType {
    @SerializedName("regular")
    REGULAR,
    @SerializedName("test")
    TEST,
    @SerializedName("system")
    SYSTEM
  }

  data class TargetDependency(override val name: String, val type: String) : SwiftPackageManifest.TargetDependency

  data class Product(override val name: String,
                     @SerializedName("product_type")
                     val productType: ProductType,
                     override val targets: List<String>) : SwiftPackageManifest.Product {
    override val isLibrary: Boolean
      get() = productType == ProductType.LIBRARY

    override val isExecutable: Boolean
      get() = productType == ProductType.EXECUTABLE
  }

  enum class ProductType {
    @SerializedName("library")
    LIBRARY,
    @SerializedName("executable")
    EXECUTABLE
  }

  data class SystemPackageProvider(val name: String,
                                   @SerializedName("values")
                                   override val packages: List<String>) : SwiftPackageManifest.SystemPackageProvider {
    override val kind: SwiftPackageManifest.SystemPackageKind get() {
      // The name is upper-cased with Locale.US so the result does not depend on the default
      // locale, and a name with no matching constant makes valueOf throw IllegalArgumentException.
      return SwiftPackageManifest.SystemPackageKind.valueOf(name.uppercase(Locale.US))
    }
  }
}
