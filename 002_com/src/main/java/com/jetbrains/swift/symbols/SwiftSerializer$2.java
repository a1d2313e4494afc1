/*
 * Serializer for SwiftClassSymbolImpl built on the enclosing FileSymbolTableSerializer's
 * ProjectAndFileOwnerSerializer; its sole override makes a new class symbol with the no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftClassSymbolImpl;

class SwiftSerializer$2 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftClassSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$2(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                      final Class<SwiftClassSymbolImpl> type) {
        // Because the base is an inner class, its enclosing instance is the tableSerializer
        // argument.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    @Override
    public SwiftClassSymbolImpl createInstance(final Kryo kryo, final Input input, final Class<SwiftClassSymbolImpl> type) {
        return new SwiftClassSymbolImpl();
    }
}
