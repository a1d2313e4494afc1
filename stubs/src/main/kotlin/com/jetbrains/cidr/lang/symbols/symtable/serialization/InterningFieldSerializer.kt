// Stand-in for the C-family engine: a Kryo field serializer that hands every object it reads to an interner, so
// equal objects read from the tables are shared.
package com.jetbrains.cidr.lang.symbols.symtable.serialization

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.serializers.FieldSerializer

open class InterningFieldSerializer<T>(kryo: Kryo, type: Class<T>, private val interner: (T) -> T) : FieldSerializer<T>(kryo, type) {
  override fun read(kryo: Kryo, input: Input, type: Class<T>): T {
    val value = super.read(kryo, input, type)
    return if (value == null) value else interner(value)
  }
}
