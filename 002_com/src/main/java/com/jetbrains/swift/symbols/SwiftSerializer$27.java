/*
 * Owner-aware Kryo serializer for SwiftImportSymbolImpl whose single override creates the import
 * symbol with its no-argument constructor; the rest is inherited from FileSymbolTableSerializer's
 * inner base class.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;

class SwiftSerializer$27 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftImportSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$27(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftImportSymbolImpl> type) {
        // The enclosing FileSymbolTableSerializer for the inner base class is tableSerializer.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    @Override
    public SwiftImportSymbolImpl createInstance(final Kryo kryo, final Input input, final Class<SwiftImportSymbolImpl> type) {
        return new SwiftImportSymbolImpl();
    }
}
