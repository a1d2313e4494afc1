/*
 * Provides Kryo with blank SwiftFunctionDomainTypeImpl.ParameterItemImpl objects, after which the
 * inherited field serializer reads each stored field into the object.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;

class SwiftSerializer$40 extends FieldSerializer<SwiftFunctionDomainTypeImpl.ParameterItemImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$40(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Builds the nested class with its no-argument constructor; the requested type argument is
   * ignored, so every read yields exactly this class.
   */
  @Override
  protected SwiftFunctionDomainTypeImpl.ParameterItemImpl create(Kryo kryo, Input input, Class<SwiftFunctionDomainTypeImpl.ParameterItemImpl> type) {
    return new SwiftFunctionDomainTypeImpl.ParameterItemImpl();
  }
}
