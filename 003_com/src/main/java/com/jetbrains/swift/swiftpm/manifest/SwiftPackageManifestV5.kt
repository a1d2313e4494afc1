/*
 * Turns the JSON dump of a Swift package manifest into Kotlin data classes and enums, each
 * implementing a matching SwiftPackageManifest interface. Parser.fromJson hands the whole string
 * to one Gson instance, which fills Package and descends into targets, products and dependencies
 * by field name. Target dependencies, product types and system package providers each arrive as a
 * single-key object, so read-only adapters attached with @JsonAdapter turn that key into a kind or
 * name. Serializing back to JSON is not supported, because every adapter's write throws.
 */
package com.jetbrains.swift.swiftpm.manifest

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.Serializable
import java.util.Locale
import javax.naming.OperationNotSupportedException

/** Swift 5 serialized presentation of SwiftPM's package manifest. */
object SwiftPackageManifestV5 {

  /**
   * Swift package
   *
   * Represents SPM's `PackageDescription.Package`.
   */
  data class Package(
    override val name: String,
    override val pkgConfig: String?,
    override val providers: List<SystemPackageProvider>?,
    val dependencies: List<PackageDependency>,
    // Nullable so that the parser doesn't fail when the dump has no products.
    override val products: List<Product>?,
    override val targets: List<Target>
  ) : SwiftPackageManifest.Package

  /**
   * Swift Package dependency
   *
   * Represents SPM's `PackageDescription.Package.Dependency`.
   */
  data class PackageDependency(val url: String) : Serializable

  /**
   * Swift package target
   *
   * Represents SPM's `PackageDescription.Target`.
   */
  data class Target(
    override val name: String,
    val type: TargetType,
    override val dependencies: List<TargetDependency>,
    override val path: String?,
    override val providers: List<SystemPackageProvider>?,
    override val sources: List<String>?,
    override val exclude: List<String>?,
    override val publicHeadersPath: String,
    override val settings: List<ToolSettings>
  ) : SwiftPackageManifest.Target {

    /**
     * The four flags compare the Gson-filled type, so at most one is true, and REGULAR or BINARY
     * targets set none of them.
     */
    override val isExplicitlyExecutable: Boolean
      get() = type == TargetType.EXECUTABLE

    override val isTest: Boolean
      get() = type == TargetType.TEST

    override val isSystem: Boolean
      get() = type == TargetType.SYSTEM

    override val isPlugin: Boolean
      get() = type == TargetType.PLUGIN
  }

  /**
   * Swift package target type
   */
  enum class TargetType {
    /**
     * Gson matches the lowercase strings given in these annotations, not the constant names.
     */
    @SerializedName("regular")
    REGULAR,

    @SerializedName("executable")
    EXECUTABLE,

    @SerializedName("test")
    TEST,

    @SerializedName("system")
    SYSTEM,

    @SerializedName("binary")
    BINARY,

    @SerializedName("plugin")
    PLUGIN
  }

  /**
   * Swift target dependency
   *
   * Represents SPM's `PackageDescription.Target.Dependency`.
   */
  @JsonAdapter(TargetDependencyAdapter::class)
  data class TargetDependency(
    override val name: String,
    val kind: Kind
  ) : SwiftPackageManifest.TargetDependency {

    /**
     * The constants keep the exact spelling of the JSON keys because the adapter resolves them
     * with Kind.valueOf, so the key "byName" yields byName.
     */
    enum class Kind {
      target,
      product,
      byName
    }
  }

  /**
   * Target-specific configuration of build tool.
   *
   * Represents SPM's `PackageDescription.Buildsettings`.
   */
  data class ToolSettings(
    override val name: String?,
    override val value: List<String>?,
    override val tool: String,
    override val condition: TargetDependencyCondition?,
    /// ToolsVersion-dependent settings kind.
    override val kind: ToolSettingsKind?
  ) : SwiftPackageManifest.ToolSettings

  /**
   * Tools version accumulating settings
   *
   * Represents SPM's `PackageDescription.BuildSettings.*` kind of value.
   */
  data class ToolSettingsKind(
    override val define: Map<String, String>?,
    override val headerSearchPath: Map<String, String>?
  ) : SwiftPackageManifest.ToolSettingsKind

  data class TargetDependencyCondition(
    override val config: String,
    override val platformNames: List<String>
  ) : SwiftPackageManifest.TargetDependencyCondition

  /**
   * Reads an object such as {"product": ["Name", ...]}, where the only key gives the kind and the
   * array's first element gives the name.
   */
  private class TargetDependencyAdapter : TypeAdapter<TargetDependency?>() {
    override fun write(out: JsonWriter?, value: TargetDependency?) {
      throw OperationNotSupportedException()
    }

    override fun read(reader: JsonReader): TargetDependency? {
      reader.beginObject()

      val type = reader.nextName()
      // parseReader consumes the whole value after the key, leaving the reader just before the
      // closing brace that endObject expects.
      val dependencyObject = JsonParser.parseReader(reader)
      val dependencyObjectArray = dependencyObject?.asJsonArray
      var result: TargetDependency? = null
      dependencyObjectArray?.let {
        // Only the first element becomes the name and any later elements are ignored, so
        // {"target": ["Core", null]} yields TargetDependency("Core", target).
        val name = dependencyObjectArray[0]?.asString!!
        // A key outside the three kinds makes valueOf throw IllegalArgumentException, because
        // there is no fallback constant here as there is for Product.Type.
        val kind = TargetDependency.Kind.valueOf(type);
        result = TargetDependency(name, kind)
      }

      // endObject requires that the object held only the one key, so a second key makes the read
      // fail.
      reader.endObject()

      return result
    }
  }

  /**
   * Product of a Swift package
   *
   * Represents SPM's `PackageDescription.Product`.
   */
  data class Product(
    override val name: String,
    val type: Type,
    override val targets: List<String>
  ) : SwiftPackageManifest.Product {
    /**
     * Swift package product type
     *
     * Represents SPM's `PackageDescription.ProductType`.
     */
    @JsonAdapter(TypeJsonAdapter::class)
    enum class Type {
      /**
       * These names must equal the JSON keys exactly, because TypeJsonAdapter resolves them with
       * valueOf.
       */
      library,
      executable,
      plugin,

      /// Fallback for unknown type names, so that parsing of the whole `Product` doesn't fail.
      _unknown,
    }

    /**
     * The product type arrives as a single-key object such as {"library": [...]}, and only the key
     * is used.
     */
    private class TypeJsonAdapter : ReadOnlyTypeAdapter<Type>() {
      override fun read(reader: JsonReader): Type {
        reader.beginObject()

        val typeName = reader.nextName()
        // Skip the value
        JsonParser.parseReader(reader)

        reader.endObject()

        // An unrecognized key such as "macro" maps to _unknown, so the Product still parses and
        // both isLibrary and isExecutable report false.
        return try {
          Type.valueOf(typeName)
        } catch (e: IllegalArgumentException) {
          Type._unknown
        }
      }
    }

    override val isLibrary: Boolean
      get() = type == Type.library

    override val isExecutable: Boolean
      get() = type == Type.executable
  }

  /**
   * System packages provider
   *
   * Represents SPM's `PackageDescription.SystemPackageProvider`.
   */
  @JsonAdapter(SystemPackageProviderJsonAdapter::class)
  data class SystemPackageProvider(
    val name: String,
    override val packages: List<String>
  ) : SwiftPackageManifest.SystemPackageProvider {
    /**
     * The kind is recomputed on each access by uppercasing with Locale.US, so "brew" is looked up
     * as "BREW" whatever the default locale is. valueOf throws if no constant matches.
     */
    override val kind
      get() = SwiftPackageManifest.SystemPackageKind.valueOf(name.uppercase(Locale.US))
  }

  private class SystemPackageProviderJsonAdapter : ReadOnlyTypeAdapter<SystemPackageProvider>() {
    override fun read(reader: JsonReader): SystemPackageProvider {
      reader.beginObject()

      val providerName = reader.nextName()
      // The provider value is an array wrapping one inner array, e.g. {"apt": [["libssl-dev",
      // "zlib"]]}. parseReader reads only the inner array, and endArray then requires that the
      // outer array held nothing else.
      reader.beginArray()
      val packages = JsonParser.parseReader(reader).asJsonArray.mapNotNull { it.asString }
      reader.endArray()

      reader.endObject()

      return SystemPackageProvider(providerName, packages)
    }
  }

  /**
   * Base for deserialize-only adapters, whose write is typed Nothing because it always throws.
   */
  private abstract class ReadOnlyTypeAdapter<T> : TypeAdapter<T>() {
    override fun write(out: JsonWriter?, value: T): Nothing {
      throw OperationNotSupportedException()
    }
  }

  /**
   * A [SwiftPackageManifest] parser.
   *
   * This parser is responsible for transforming JSON targeted by [SwiftPackageManifest]
   * into its Kotlin presentation.
   */
  object Parser : SwiftPackageManifest.Parser {

    /** A pre-configured [Gson] instance. */
    private val GSON: Gson = GsonBuilder().create()

    /**
     * Only JsonSyntaxException is rewrapped, as an IllegalStateException whose message embeds the
     * full JSON input.
     */
    override fun fromJson(jsonString: String): Package {
      try {
        return GSON.fromJson(jsonString, Package::class.java)
      } catch (e: JsonSyntaxException) {
        throw IllegalStateException(
          "Swift 5 returned an incompatible package configuration:\n$jsonString",
          e
        )
      }
    }
  }
}
