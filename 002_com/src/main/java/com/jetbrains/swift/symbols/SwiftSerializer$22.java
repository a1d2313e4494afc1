/*
 * Lets the ProjectAndFileOwnerSerializer of a FileSymbolTableSerializer create
 * SwiftAssociatedTypeSymbol objects; only instantiation is defined here, everything else is
 * inherited.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;

class SwiftSerializer$22 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftAssociatedTypeSymbol> {
    final SwiftSerializer owner;

    SwiftSerializer$22(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftAssociatedTypeSymbol> type) {
        // tableSerializer must be non-null: a qualified superclass constructor call on null throws
        // NullPointerException in Java.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Fresh symbol per call, built without reading input.
     */
    @Override
    public SwiftAssociatedTypeSymbol createInstance(final Kryo kryo, final Input input,
                                                    final Class<SwiftAssociatedTypeSymbol> type) {
        return new SwiftAssociatedTypeSymbol();
    }
}
