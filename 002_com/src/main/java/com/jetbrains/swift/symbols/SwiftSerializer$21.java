/*
 * Instance factory for SwiftTypeAliasSymbolImpl inside the file symbol table's owner-aware
 * serializer; it stores the SwiftSerializer owner and overrides createInstance only.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;

class SwiftSerializer$21 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftTypeAliasSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$21(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftTypeAliasSymbolImpl> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Returns a default-constructed alias symbol; kryo, input and type are not read.
     */
    @Override
    public SwiftTypeAliasSymbolImpl createInstance(final Kryo kryo, final Input input, final Class<SwiftTypeAliasSymbolImpl> type) {
        return new SwiftTypeAliasSymbolImpl();
    }
}
