/*
 * Kryo serializer for SwiftGlobalParameterSymbol bound to a FileSymbolTableSerializer and a
 * SwiftSerializer; it overrides only createInstance, so all other reading and writing behaviour
 * comes from ProjectAndFileOwnerSerializer.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.parameter.SwiftGlobalParameterSymbol;

class SwiftSerializer$10 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftGlobalParameterSymbol> {
    final SwiftSerializer owner;

    SwiftSerializer$10(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftGlobalParameterSymbol> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Builds the object with its no-argument constructor and reads nothing from input; none of its
     * state is set here.
     */
    @Override
    public SwiftGlobalParameterSymbol createInstance(final Kryo kryo, final Input input,
                                                     final Class<SwiftGlobalParameterSymbol> type) {
        return new SwiftGlobalParameterSymbol();
    }
}
