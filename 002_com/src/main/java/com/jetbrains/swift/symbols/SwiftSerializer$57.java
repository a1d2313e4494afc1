/*
 * Rebuilds SingleItemTupleInitializerInfo objects on Kryo reads, with the inherited field
 * serializer filling the fields of the blank instance created here.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.variable.SingleItemTupleInitializerInfo;

class SwiftSerializer$57 extends FieldSerializer<SingleItemTupleInitializerInfo> {
  final SwiftSerializer serializer;

  SwiftSerializer$57(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Returns a SingleItemTupleInitializerInfo whatever type is requested, and reads no input.
   */
  @Override
  protected SingleItemTupleInitializerInfo create(Kryo kryo, Input input, Class<SingleItemTupleInitializerInfo> type) {
    return new SingleItemTupleInitializerInfo();
  }
}
