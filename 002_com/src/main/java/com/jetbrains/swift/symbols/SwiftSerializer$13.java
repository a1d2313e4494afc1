/*
 * Creates SwiftAnonymousTupleTypeItemSymbol instances for a FileSymbolTableSerializer-bound
 * ProjectAndFileOwnerSerializer, keeping the SwiftSerializer passed in as owner.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.parameter.SwiftAnonymousTupleTypeItemSymbol;

class SwiftSerializer$13 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftAnonymousTupleTypeItemSymbol> {
    /**
     * The SwiftSerializer given at construction; it is final and set once.
     */
    final SwiftSerializer owner;

    SwiftSerializer$13(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftAnonymousTupleTypeItemSymbol> type) {
        // Inner-class superclass: tableSerializer is its enclosing instance, so this serializer
        // works against that specific symbol table serializer.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    @Override
    public SwiftAnonymousTupleTypeItemSymbol createInstance(final Kryo kryo, final Input input,
                                                            final Class<SwiftAnonymousTupleTypeItemSymbol> type) {
        return new SwiftAnonymousTupleTypeItemSymbol();
    }
}
