/*
 * Deserializes SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl objects with Kryo's field
 * serializer, creating each instance directly before its fields are read.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;

class SwiftSerializer$41 extends FieldSerializer<SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$41(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Returns the object before any field is read, so nothing in it reflects the stream yet; the
   * input and type arguments are not consulted.
   */
  @Override
  protected SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl create(Kryo kryo, Input input, Class<SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl> type) {
    return new SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl();
  }
}
