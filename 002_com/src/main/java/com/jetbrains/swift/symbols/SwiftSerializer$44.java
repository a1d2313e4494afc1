/*
 * Rebuilds Swift optional type objects on Kryo reads: create returns a blank SwiftOptionalTypeImpl
 * and the inherited serializer then fills its fields.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;

class SwiftSerializer$44 extends FieldSerializer<SwiftOptionalTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$44(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * The type argument is ignored, so this serializer always yields this one class.
   */
  @Override
  protected SwiftOptionalTypeImpl create(Kryo kryo, Input input, Class<SwiftOptionalTypeImpl> type) {
    return new SwiftOptionalTypeImpl();
  }
}
