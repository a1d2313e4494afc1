// Stand-in for the C-family engine: the Kryo serializer of classes that are never stored (local symbols): writing
// or reading one is an error.
package com.jetbrains.cidr.lang.symbols.symtable.serialization

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.KryoException
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output

class NeverSerializer<T>(kryo: Kryo, private val type: Class<T>) : Serializer<T>() {
  override fun write(kryo: Kryo, output: Output, value: T) {
    throw KryoException("${type.name} is never serialized")
  }

  override fun read(kryo: Kryo, input: Input, type: Class<T>): T {
    throw KryoException("${type.name} is never serialized")
  }
}
