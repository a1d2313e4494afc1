/*
 * Gives Kryo's field serializer new WeakTypeInfo objects so that stored variable type info can be
 * rebuilt field by field.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.variable.WeakTypeInfo;

class SwiftSerializer$55 extends FieldSerializer<WeakTypeInfo> {
  final SwiftSerializer serializer;

  SwiftSerializer$55(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Reads nothing from the input; the type argument is ignored.
   */
  @Override
  protected WeakTypeInfo create(Kryo kryo, Input input, Class<WeakTypeInfo> type) {
    return new WeakTypeInfo();
  }
}
