/*
 * Kryo field serializer for symbols that need both a project and a containing file after reading.
 * write logs an error when the symbol has no containing file and then writes it anyway. create
 * binds a fresh instance to the serializer's project and current file, while createCopy
 * initializes from the original's projectFile.
 */
package com.jetbrains.swift.symbols.impl

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.esotericsoftware.kryo.serializers.FieldSerializer
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.swift.symbols.SwiftContextInitializable

@PublishedApi
internal open class SwiftProjectAndFileOwnerSerializer<T : SwiftContextInitializable>(private val serializer: FileSymbolTableSerializer,
                                                                                      symbolClass: Class<T>)
  : FieldSerializer<T>(serializer.kryo, symbolClass) {
  override fun write(kryo: Kryo, output: Output, obj: T) {
    if (obj.containingFile == null) {
      OCLog.LOG.error("Use SwiftProjectOwnerSerializer for " + obj.javaClass)
    }
    super.write(kryo, output, obj)
  }

  override fun create(kryo: Kryo, input: Input, type: Class<T>): T {
    val o: SwiftContextInitializable = super.create(kryo, input, type)
    // The serializer's project must be set before reading, or the !! throws.
    o.init(serializer.project!!, serializer.currentFile)
    return o as T
  }

  override fun createCopy(kryo: Kryo, original: T): T {
    val o: SwiftContextInitializable = super.createCopy(kryo, original)
    o.init(original.projectFile)
    return o as T
  }

  /**
   * Exposes the protected create to outside callers.
   */
  fun createInstance(kryo: Kryo, input: Input, type: Class<T>) = create(kryo, input, type)
}
