/*
 * Restores DelegatingParameterItem objects from Kryo input: the inherited serializer reads each
 * field, and this subclass only decides how the empty object is built.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.DelegatingParameterItem;

class SwiftSerializer$38 extends FieldSerializer<DelegatingParameterItem>  {
  final SwiftSerializer serializer;

  SwiftSerializer$38(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Returns a new object per call and consumes no input.
   */
  @Override
  protected DelegatingParameterItem create(Kryo kryo, Input input, Class<DelegatingParameterItem> type) {
    return new DelegatingParameterItem();
  }
}
