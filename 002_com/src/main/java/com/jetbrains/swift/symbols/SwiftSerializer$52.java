/*
 * Lets symbol table deserialization recreate SwiftSelfReference objects, with this class only
 * choosing the no-argument constructor and the ProjectAndFileOwnerSerializer base handling the
 * rest.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSelfReference;

class SwiftSerializer$52 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftSelfReference> {
  final SwiftSerializer serializer;

  SwiftSerializer$52(SwiftSerializer serializer, FileSymbolTableSerializer oCreate, Class c) {
    // Binds the passed FileSymbolTableSerializer as the enclosing instance of the inner base
    // class; it must not be null.
    oCreate.super(c);
    this.serializer = serializer;
  }

  @Override
  public SwiftSelfReference createInstance(Kryo kryo, Input input, Class<SwiftSelfReference> type) {
    return new SwiftSelfReference();
  }
}
