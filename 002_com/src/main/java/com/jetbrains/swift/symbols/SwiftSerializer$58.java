/*
 * Supplies Kryo's field serializer with new TypeAnnotationInfo objects so stored type annotation
 * info can be read back field by field.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.variable.TypeAnnotationInfo;

class SwiftSerializer$58 extends FieldSerializer<TypeAnnotationInfo> {
  final SwiftSerializer serializer;

  SwiftSerializer$58(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Called before any field is read; the object holds constructor defaults until then.
   */
  @Override
  protected TypeAnnotationInfo create(Kryo kryo, Input input, Class<TypeAnnotationInfo> type) {
    return new TypeAnnotationInfo();
  }
}
