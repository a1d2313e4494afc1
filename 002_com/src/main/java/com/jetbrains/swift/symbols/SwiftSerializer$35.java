/*
 * Lets Kryo restore Swift tuple type objects: create supplies a blank instance and the inherited
 * FieldSerializer copies the stored fields into it.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;

class SwiftSerializer$35 extends FieldSerializer<SwiftTupleTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$35(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Reads nothing from the input, leaving the stream position for the field reading that follows.
   */
  @Override
  protected SwiftTupleTypeImpl create(Kryo kryo, Input input, Class<SwiftTupleTypeImpl> type) {
    return new SwiftTupleTypeImpl();
  }
}
