/*
 * Instantiates SwiftExtensionSymbolImpl for a ProjectAndFileOwnerSerializer created through the
 * qualified constructor form tableSerializer.super(type), which ties it to that
 * FileSymbolTableSerializer instance.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftExtensionSymbolImpl;

class SwiftSerializer$28 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftExtensionSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$28(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftExtensionSymbolImpl> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * A new extension symbol per call; kryo, input and type do not affect the result, and the
     * stream position is unchanged here.
     */
    @Override
    public SwiftExtensionSymbolImpl createInstance(final Kryo kryo, final Input input,
                                                   final Class<SwiftExtensionSymbolImpl> type) {
        return new SwiftExtensionSymbolImpl();
    }
}
