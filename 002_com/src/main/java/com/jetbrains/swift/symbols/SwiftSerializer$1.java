/*
 * Creates blank SwiftStructSymbolImpl objects for Kryo within the file symbol table serializer;
 * everything except instance creation is inherited from the enclosing table serializer's
 * ProjectAndFileOwnerSerializer.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftStructSymbolImpl;

class SwiftSerializer$1 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftStructSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$1(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                      final Class<SwiftStructSymbolImpl> type) {
        // Qualified superclass call: tableSerializer becomes the enclosing instance that the inner
        // superclass requires, and type fixes the class it handles.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    @Override
    public SwiftStructSymbolImpl createInstance(final Kryo kryo, final Input input, final Class<SwiftStructSymbolImpl> type) {
        return new SwiftStructSymbolImpl();
    }
}
