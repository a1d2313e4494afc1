/*
 * Hands out new SwiftSubscriptSymbolImpl objects through createInstance for the
 * ProjectAndFileOwnerSerializer of a given FileSymbolTableSerializer; all other serialization
 * steps are inherited unchanged.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;

class SwiftSerializer$20 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftSubscriptSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$20(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftSubscriptSymbolImpl> type) {
        // Qualified super call binding the inner base class to tableSerializer, with type as the
        // handled class.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    @Override
    public SwiftSubscriptSymbolImpl createInstance(final Kryo kryo, final Input input,
                                                   final Class<SwiftSubscriptSymbolImpl> type) {
        return new SwiftSubscriptSymbolImpl();
    }
}
