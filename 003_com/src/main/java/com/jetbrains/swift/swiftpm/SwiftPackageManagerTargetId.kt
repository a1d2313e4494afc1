/*
 * Identifies a SwiftPM target by package and target name, with a reserved target name that marks a
 * package's manifest. Equality and hashing come from the two names, and a Kryo serializer writes
 * them as two strings.
 */
package com.jetbrains.swift.swiftpm

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.intellij.openapi.util.NlsSafe
import java.io.Serializable
import org.jetbrains.annotations.NonNls

/**
 * Id of a SwiftPM target.
 * @param packageName name of the package the target belongs to
 * @param targetName name of the target within the package
 */
data class SwiftPackageManagerTargetId(val packageName: @NlsSafe String, val targetName: @NlsSafe String) : Serializable {
  /**
   * Computed once at construction; forManifest builds an id for which this is true.
   */
  val isManifest: Boolean = targetName == MANIFEST_TARGET_NAME;

  val moduleName: String by lazy {
    // Every character that is not a letter or digit becomes an underscore, so "my-lib.core"
    // becomes "my_lib_core".
    String(targetName.map { if (it.isLetterOrDigit()) it else '_' }.toCharArray())
  }

  fun asString(): String = "$packageName/$targetName"

  companion object {
    @NonNls
    private const val MANIFEST_TARGET_NAME = "\$\$ MANIFEST \$\$"

    fun forManifest(packageName: String): SwiftPackageManagerTargetId {
      return SwiftPackageManagerTargetId(packageName, MANIFEST_TARGET_NAME);
    }
  }

  /**
   * Passing true lets Kryo hand nulls to this serializer. A null id writes two null strings, and
   * reading returns null if either string is null.
   */
  object KryoSerializer : com.esotericsoftware.kryo.Serializer<SwiftPackageManagerTargetId>(true) {
    override fun write(kryo: Kryo, output: Output, o: SwiftPackageManagerTargetId?) {
      output.writeString(o?.packageName);
      output.writeString(o?.targetName);
    }

    override fun read(kryo: Kryo, input: Input, type: Class<SwiftPackageManagerTargetId>): SwiftPackageManagerTargetId? {
      val packageName = input.readString();
      val targetName = input.readString();
      if (packageName == null || targetName == null) return null;
      return SwiftPackageManagerTargetId(packageName, targetName);
    }
  }
}
