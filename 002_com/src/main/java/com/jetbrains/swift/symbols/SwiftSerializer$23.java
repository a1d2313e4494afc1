/*
 * Creates empty SwiftPropertySymbolImpl objects for Kryo as part of a
 * ProjectAndFileOwnerSerializer tied to a particular FileSymbolTableSerializer, with the
 * SwiftSerializer kept in owner.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbolImpl;

class SwiftSerializer$23 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftPropertySymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$23(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftPropertySymbolImpl> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Uses the no-argument constructor; no state comes from input at this point.
     */
    @Override
    public SwiftPropertySymbolImpl createInstance(final Kryo kryo, final Input input, final Class<SwiftPropertySymbolImpl> type) {
        return new SwiftPropertySymbolImpl();
    }
}
