/*
 * Supplies new SwiftModuleTypeReference objects to the ProjectAndFileOwnerSerializer base while a
 * file symbol table is read back.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleTypeReference;

class SwiftSerializer$53 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftModuleTypeReference> {
  final SwiftSerializer serializer;

  SwiftSerializer$53(SwiftSerializer serializer, FileSymbolTableSerializer oCreate, Class c) {
    // Qualified super call: the passed FileSymbolTableSerializer becomes the enclosing instance of
    // the inner base class and must not be null.
    oCreate.super(c);
    this.serializer = serializer;
  }

  /**
   * Ignores the input and type, returning a new reference on each call.
   */
  @Override
  public SwiftModuleTypeReference createInstance(Kryo kryo, Input input, Class<SwiftModuleTypeReference> type) {
    return new SwiftModuleTypeReference();
  }
}
