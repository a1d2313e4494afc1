/*
 * Kryo field serializer for symbols that need only a project after reading or copying. write
 * asserts that the object is not a synthetic OCSymbol. Both create and createCopy initialize the
 * new instance with the serializer's project, so that project must be non-null for either path.
 */
package com.jetbrains.swift.symbols.impl

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.esotericsoftware.kryo.serializers.FieldSerializer
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.swift.symbols.SwiftProjectInitializable

open class SwiftProjectOwnerSerializer<T : SwiftProjectInitializable>(private val serializer: FileSymbolTableSerializer,
                                                                      symbolClass: Class<T>)
  : FieldSerializer<T>(serializer.kryo, symbolClass) {
  override fun write(kryo: Kryo, output: Output, obj: T) {
    // Non-OCSymbol objects always pass. The logger's assertTrue reports a failure and the write
    // still proceeds.
    OCLog.LOG.assertTrue(obj !is OCSymbol || !obj.isSynthetic, "Don't serialize synthetic symbols")
    super.write(kryo, output, obj)
  }

  override fun create(kryo: Kryo, input: Input, type: Class<T>): T {
    val result: SwiftProjectInitializable = super.create(kryo, input, type)
    result.init(serializer.project!!)
    return result as T
  }

  override fun createCopy(kryo: Kryo, original: T): T {
    val result: SwiftProjectInitializable = super.createCopy(kryo, original)
    // Unlike the file-owner variant, the copy takes the serializer's project rather than state
    // from the original.
    result.init(serializer.project!!)
    return result as T
  }
}
