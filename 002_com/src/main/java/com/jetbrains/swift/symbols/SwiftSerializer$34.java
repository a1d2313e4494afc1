/*
 * Deserializes Swift dictionary type objects with Kryo's field-by-field serializer, supplying each
 * instance through a no-argument constructor.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl;

class SwiftSerializer$34 extends FieldSerializer<SwiftDictionaryTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$34(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Returns an empty object whose fields Kryo then reads from the input in the order the field
   * serializer wrote them.
   */
  @Override
  protected SwiftDictionaryTypeImpl create(Kryo kryo, Input input, Class<SwiftDictionaryTypeImpl> type) {
    return new SwiftDictionaryTypeImpl();
  }
}
