/*
 * Lets Kryo's field serializer restore implicitly unwrapped type objects by creating each
 * SwiftImplicitlyUnwrappedTypeImpl with its no-argument constructor before reading its fields.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl;

class SwiftSerializer$45 extends FieldSerializer<SwiftImplicitlyUnwrappedTypeImpl> {
  final SwiftSerializer serializer;

  /**
   * Keeps the owning SwiftSerializer and forwards the Kryo instance and registered class to
   * FieldSerializer.
   */
  SwiftSerializer$45(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  @Override
  protected SwiftImplicitlyUnwrappedTypeImpl create(Kryo kryo, Input input, Class<SwiftImplicitlyUnwrappedTypeImpl> type) {
    return new SwiftImplicitlyUnwrappedTypeImpl();
  }
}
