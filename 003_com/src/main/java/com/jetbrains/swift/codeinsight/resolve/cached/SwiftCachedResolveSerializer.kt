/*
 * Writes and reads cached resolve objects with Kryo through a FileSymbolTableSerializer whose
 * serializer for SwiftCachedRegularSymbol is replaced by one built with the absolute-path option.
 * withContext sets the current file and project on that shared serializer around an action and
 * clears them afterwards. VERSION reuses the file symbol table serialization version.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.esotericsoftware.kryo.KryoException
import com.esotericsoftware.kryo.io.FastInput
import com.esotericsoftware.kryo.io.FastOutput
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializationVersion
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.swift.psi.types.SwiftContext
import java.io.InputStream
import java.io.OutputStream

class SwiftCachedResolveSerializer(useAbsolutePaths: Boolean = false) {
  private val serializer = FileSymbolTableSerializer().apply {
    kryo.getRegistration(SwiftCachedRegularSymbol::class.java).setSerializer(SwiftCachedSymbolSerializer(useAbsolutePaths))
  }

  fun writeToStream(stream: OutputStream, value: Any) {
    // writeClassAndObject records the class with the object, so readFromStream can restore it
    // without being told the type. Closing the Kryo output flushes and closes the given stream.
    FastOutput(stream).use { serializer.kryo.writeClassAndObject(it, value) }
  }

  /**
   * Only KryoException is caught, and it is logged and turned into null. The cast to T is
   * unchecked, so a wrong type fails later, where the caller uses the value.
   */
  fun <T> readFromStream(stream: InputStream): T? =
    try {
      @Suppress("UNCHECKED_CAST")
      FastInput(stream).use { serializer.kryo.readClassAndObject(it) } as T
    } catch (e: KryoException) {
      OCLog.LOG.warn(e)
      null
    }

  fun <T> withContext(context: SwiftContext, action: SwiftCachedResolveSerializer.() -> T): T =
    try {
      serializer.setCurrentFile(context.virtualFile)
      serializer.setProject(context.project)
      this.action()
    } finally {
      // Clearing in finally resets both fields even when the action throws, so later calls outside
      // withContext do not see this file and project.
      serializer.setProject(null)
      serializer.setCurrentFile(null)
    }

  companion object {
    val VERSION: Int = FileSymbolTableSerializationVersion.version
  }
}
