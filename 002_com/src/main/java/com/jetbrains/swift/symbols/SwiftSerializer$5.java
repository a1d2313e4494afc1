/*
 * Restores Swift function symbols when a file symbol table is read, handing a blank
 * SwiftFunctionSymbolImpl to the ProjectAndFileOwnerSerializer base.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;

  class SwiftSerializer$5 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftFunctionSymbolImpl> {
      final SwiftSerializer serializer;

      SwiftSerializer$5(SwiftSerializer serializer, FileSymbolTableSerializer oCreate, Class c) {
        // Qualified super call: the given FileSymbolTableSerializer becomes the enclosing instance
        // of the inner base class, so it must be non-null here.
        oCreate.super(c);
        this.serializer = serializer;
      }

      /**
       * Returns a new symbol on each call; the type argument is ignored.
       */
      @Override
      public SwiftFunctionSymbolImpl createInstance(Kryo kryo, Input input, Class<SwiftFunctionSymbolImpl> type) {
        return new SwiftFunctionSymbolImpl();
      }
    }
