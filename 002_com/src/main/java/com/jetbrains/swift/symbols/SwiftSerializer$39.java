/*
 * Builds SwiftFunctionDomainTypeImpl instances for Kryo's field serializer, which then reads the
 * stored fields into them.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;

class SwiftSerializer$39 extends FieldSerializer<SwiftFunctionDomainTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$39(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Declared public rather than protected, so code outside the Kryo read path can also obtain a
   * blank instance through this serializer.
   */
  @Override
  public SwiftFunctionDomainTypeImpl create(Kryo kryo, Input input, Class<SwiftFunctionDomainTypeImpl> type) {
    return new SwiftFunctionDomainTypeImpl();
  }
}
