/*
 * Provides new SwiftGenericParameterSymbol objects to the inherited ProjectAndFileOwnerSerializer
 * of a FileSymbolTableSerializer; apart from createInstance, nothing is overridden.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;

class SwiftSerializer$29 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftGenericParameterSymbol> {
    final SwiftSerializer owner;

    SwiftSerializer$29(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftGenericParameterSymbol> type) {
        // Inner-class superclass constructor: tableSerializer supplies the enclosing instance and
        // must not be null.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * No-argument construction with no input read.
     */
    @Override
    public SwiftGenericParameterSymbol createInstance(final Kryo kryo, final Input input,
                                                      final Class<SwiftGenericParameterSymbol> type) {
        return new SwiftGenericParameterSymbol();
    }
}
