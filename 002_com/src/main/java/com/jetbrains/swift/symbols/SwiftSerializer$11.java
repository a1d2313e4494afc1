/*
 * Supplies new Swift2GlobalParameterSymbol instances through the createInstance hook of
 * FileSymbolTableSerializer's inner ProjectAndFileOwnerSerializer.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.parameter.name.Swift2GlobalParameterSymbol;

class SwiftSerializer$11 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<Swift2GlobalParameterSymbol> {
    final SwiftSerializer owner;

    SwiftSerializer$11(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<Swift2GlobalParameterSymbol> type) {
        // The superclass is an inner class, so tableSerializer.super(type) binds it to that table
        // serializer; type fixes the class handled.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Neither kryo, input nor type is consulted; each call returns a fresh object.
     */
    @Override
    public Swift2GlobalParameterSymbol createInstance(final Kryo kryo, final Input input,
                                                      final Class<Swift2GlobalParameterSymbol> type) {
        return new Swift2GlobalParameterSymbol();
    }
}
