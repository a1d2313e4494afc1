/*
 * Supplies SwiftGlobalVariableSymbolImpl instances through createInstance of an owner-aware
 * serializer nested in FileSymbolTableSerializer, whose enclosing instance is the tableSerializer
 * passed to the constructor.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.variable.SwiftGlobalVariableSymbolImpl;

class SwiftSerializer$25 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftGlobalVariableSymbolImpl> {
    /**
     * The SwiftSerializer this serializer was constructed with, held final.
     */
    final SwiftSerializer owner;

    SwiftSerializer$25(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftGlobalVariableSymbolImpl> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Creates the global variable symbol by its no-argument constructor, without reading from
     * input.
     */
    @Override
    public SwiftGlobalVariableSymbolImpl createInstance(final Kryo kryo, final Input input,
                                                        final Class<SwiftGlobalVariableSymbolImpl> type) {
        return new SwiftGlobalVariableSymbolImpl();
    }
}
