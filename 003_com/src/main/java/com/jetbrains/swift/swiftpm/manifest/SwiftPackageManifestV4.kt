/*
 * Maps the JSON of a Swift 4 package manifest onto Kotlin data classes with Gson and exposes them
 * through the SwiftPackageManifest interfaces. One Parser call reads the whole Package tree. Gson
 * fills the nested targets, products and providers by field name, and SerializedName covers the
 * keys that differ. Flags and kinds are derived from the parsed strings each time they are read.
 */
package com.jetbrains.swift.swiftpm.manifest

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

@Suppress("unused")
object SwiftPackageManifestV4 {

    object Parser : SwiftPackageManifest.Parser {

        override fun fromJson(jsonString: String): Package {
            try {
                return GSON.fromJson(jsonString, Package::class.java)
            } catch (e: JsonSyntaxException) {
                // Only malformed JSON is wrapped here; the message carries the full input text so
                // the rejected output can be inspected.
                throw IllegalStateException(
                    "Swift 4 returned an incompatible package configuration:\n$jsonString",
                    e)
            }
        }

        /**
         * Built once with default settings and shared by every fromJson call.
         */
        private val GSON: Gson = GsonBuilder().create()
    }

    data class Package(
        override val name: String,
        override val pkgConfig: String?,
        override val providers: List<SystemPackageProvider>?,
        val dependencies: List<PackageDependency>,
        override val products: List<Product>?,
        override val targets: List<Target>,
    ) : SwiftPackageManifest.Package

    data class PackageDependency(val url: String) : Serializable

    data class Target(
        override val name: String,
        override val isTest: Boolean,
        override val dependencies: List<TargetDependency>,
        override val path: String?,
        override val sources: List<String>?,
        override val exclude: List<String>,
        override val publicHeadersPath: String,
        override val settings: List<SwiftPackageManifest.ToolSettings> = emptyList(),
    ) : SwiftPackageManifest.Target

    data class TargetDependency(
        override val name: String,
        val type: String,
    ) : SwiftPackageManifest.TargetDependency

    data class Product(
        override val name: String,
        @SerializedName(value = "product_type") val productType: ProductType,
        override val targets: List<String>,
    ) : SwiftPackageManifest.Product {
        /**
         * Compares against the enum, so a product type that did not map to a constant makes both
         * flags false.
         */
        override val isLibrary: Boolean
            get() = productType == ProductType.LIBRARY

        override val isExecutable: Boolean
            get() = productType == ProductType.EXECUTABLE
    }

    enum class ProductType {
        /**
         * The JSON uses lowercase values, so "library" is read as LIBRARY.
         */
        @SerializedName(value = "library")
        LIBRARY,
        @SerializedName(value = "executable")
        EXECUTABLE
    }

    data class SystemPackageProvider(
        val name: String,
        @SerializedName("values") override val packages: List<String>,
    ) : SwiftPackageManifest.SystemPackageProvider {
        /**
         * Looks up the upper-cased name, so "apt" becomes "APT". Locale.US keeps the case mapping
         * independent of the default locale, and a name with no matching constant throws
         * IllegalArgumentException.
         */
        override val kind: SwiftPackageManifest.SystemPackageKind
            get() = SwiftPackageManifest.SystemPackageKind.valueOf(name.uppercase(Locale.US))
    }
}
