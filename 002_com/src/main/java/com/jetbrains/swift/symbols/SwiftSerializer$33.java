/*
 * Rebuilds Swift ellipsis type values during Kryo deserialization by creating an empty
 * implementation object that the inherited field reading then fills.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftEllipsisTypeImpl;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;

class SwiftSerializer$33 extends FieldSerializer<SwiftEllipsisType> {
  final SwiftSerializer serializer;

  SwiftSerializer$33(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Ignores the requested type, so whatever class this serializer was registered with, reads
   * through it yield a SwiftEllipsisTypeImpl.
   */
  @Override
  protected SwiftEllipsisType create(Kryo kryo, Input input, Class<SwiftEllipsisType> type) {
    return new SwiftEllipsisTypeImpl();
  }
}
