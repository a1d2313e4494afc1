/*
 * Supplies blank SwiftInoutTypeImpl objects to Kryo's field serializer, which reads the stored
 * fields into each one.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftInoutTypeImpl;

class SwiftSerializer$47 extends FieldSerializer<SwiftInoutTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$47(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * A new object is made per call, so two reads never share one instance through this method.
   */
  @Override
  protected SwiftInoutTypeImpl create(Kryo kryo, Input input, Class<SwiftInoutTypeImpl> type) {
    return new SwiftInoutTypeImpl();
  }
}
