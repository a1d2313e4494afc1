/*
 * Restores tuple initializer info objects from Kryo input, creating each TupleInitializerInfo with
 * its no-argument constructor before its fields are read.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.variable.TupleInitializerInfo;

class SwiftSerializer$56 extends FieldSerializer<TupleInitializerInfo> {
  final SwiftSerializer serializer;

  SwiftSerializer$56(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Always returns a TupleInitializerInfo itself, whatever type is requested.
   */
  @Override
  protected TupleInitializerInfo create(Kryo kryo, Input input, Class<TupleInitializerInfo> type) {
    return new TupleInitializerInfo();
  }
}
