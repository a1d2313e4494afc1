/*
 * Recreates lazy variable initializer info objects on Kryo reads, building a blank
 * LazyVariableInitializerInfo for the inherited field serializer to fill.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.variable.LazyVariableInitializerInfo;

class SwiftSerializer$54 extends FieldSerializer<LazyVariableInitializerInfo> {
  final SwiftSerializer serializer;

  SwiftSerializer$54(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Reads no input; every stored field is assigned afterwards by the inherited read.
   */
  @Override
  protected LazyVariableInitializerInfo create(Kryo kryo, Input input, Class<LazyVariableInitializerInfo> type) {
    return new LazyVariableInitializerInfo();
  }
}
