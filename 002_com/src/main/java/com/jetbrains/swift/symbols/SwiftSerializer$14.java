/*
 * Makes SwiftTupleTypeItemSymbol objects on request from the inherited
 * ProjectAndFileOwnerSerializer machinery; only construction is customised, with the enclosing
 * FileSymbolTableSerializer supplied to the constructor.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.parameter.SwiftTupleTypeItemSymbol;

class SwiftSerializer$14 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftTupleTypeItemSymbol> {
    final SwiftSerializer owner;

    SwiftSerializer$14(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftTupleTypeItemSymbol> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * No data is read here; the new symbol comes straight from its no-argument constructor,
     * whatever the Input holds.
     */
    @Override
    public SwiftTupleTypeItemSymbol createInstance(final Kryo kryo, final Input input,
                                                   final Class<SwiftTupleTypeItemSymbol> type) {
        return new SwiftTupleTypeItemSymbol();
    }
}
