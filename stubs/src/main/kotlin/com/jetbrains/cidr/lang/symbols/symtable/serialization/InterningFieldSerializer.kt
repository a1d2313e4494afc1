// Stand-in for the C-family engine: a Kryo field serializer that hands every object it reads to an interner, so
// equal objects read from the tables are shared. The interned instance is the one Kryo keeps for later references
// to the same object (the values interned have no references back to themselves).
package com.jetbrains.cidr.lang.symbols.symtable.serialization

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.serializers.FieldSerializer

open class InterningFieldSerializer<T>(kryo: Kryo, type: Class<T>, private val interner: (T) -> T) : FieldSerializer<T>(kryo, type) {
  override fun read(kryo: Kryo, input: Input, type: Class<T>): T {
    // The fields are read before the object is made known to Kryo's references: Kryo then records what read
    // returns, the interned instance, not the copy read here.
    val value = create(kryo, input, type)
    for (field in fields) field.read(input, value)
    return if (value == null) value else interner(value)
  }
}
