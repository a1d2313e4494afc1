/*
 * Reads an object with the parent serializer and returns whatever the supplied interner gives for
 * it, letting equal deserialized values be replaced by a shared instance.
 */
package com.jetbrains.swift.symbols.impl

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.swift.symbols.SwiftContextInitializable

@PublishedApi
internal class SwiftInterningProjectAndFileOwnerSerializer<T : SwiftContextInitializable>(
  serializer: FileSymbolTableSerializer, type: Class<T>, private val interner: (T) -> T)
  : SwiftProjectAndFileOwnerSerializer<T>(serializer, type) {

  override fun read(kryo: Kryo?, input: Input?, type: Class<T>?): T {
    val o = super.read(kryo, input, type)
    return interner(o)
  }

}
