/*
 * Kryo serializer that produces empty SwiftSimpleTupleTypeItemSymbol objects; the instance is
 * created here, while the rest of the serializer logic lives in the owner-aware superclass bound
 * to a FileSymbolTableSerializer.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.parameter.SwiftSimpleTupleTypeItemSymbol;

class SwiftSerializer$12 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftSimpleTupleTypeItemSymbol> {
    final SwiftSerializer owner;

    SwiftSerializer$12(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftSimpleTupleTypeItemSymbol> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Returns a new, default-constructed item symbol; the input stream is left untouched.
     */
    @Override
    public SwiftSimpleTupleTypeItemSymbol createInstance(final Kryo kryo, final Input input,
                                                         final Class<SwiftSimpleTupleTypeItemSymbol> type) {
        return new SwiftSimpleTupleTypeItemSymbol();
    }
}
