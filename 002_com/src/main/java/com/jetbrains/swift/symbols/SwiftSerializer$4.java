/*
 * Restores enum case symbols during symbol table deserialization, supplying a blank
 * SwiftEnumCaseSymbolImpl to the ProjectAndFileOwnerSerializer base to fill.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;

  class SwiftSerializer$4 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftEnumCaseSymbolImpl> {
      final SwiftSerializer serializer;

      SwiftSerializer$4(SwiftSerializer serializer, FileSymbolTableSerializer oCreate, Class c) {
        // The base is an inner class, so this qualified super call binds the given
        // FileSymbolTableSerializer as its enclosing instance; a null there throws
        // NullPointerException.
        oCreate.super(c);
        this.serializer = serializer;
      }

      @Override
      public SwiftEnumCaseSymbolImpl createInstance(Kryo kryo, Input input, Class<SwiftEnumCaseSymbolImpl> type) {
        return new SwiftEnumCaseSymbolImpl();
      }
    }
