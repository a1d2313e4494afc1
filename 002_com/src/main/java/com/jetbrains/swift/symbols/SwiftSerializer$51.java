/*
 * Restores global type references during symbol table reads by giving the
 * ProjectAndFileOwnerSerializer base a new SwiftGlobalTypeReferenceImpl to populate.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl;

class SwiftSerializer$51 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftGlobalTypeReferenceImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$51(SwiftSerializer serializer, FileSymbolTableSerializer oCreate, Class c) {
    // The base is an inner class of FileSymbolTableSerializer, so this call makes the passed
    // instance its enclosing object; a null argument throws NullPointerException.
    oCreate.super(c);
    this.serializer = serializer;
  }

  @Override
  public SwiftGlobalTypeReferenceImpl createInstance(Kryo kryo, Input input, Class<SwiftGlobalTypeReferenceImpl> type) {
    return new SwiftGlobalTypeReferenceImpl();
  }
}
