/*
 * Provides blank SwiftProtocolSymbolImpl instances to the ProjectAndFileOwnerSerializer base,
 * which is an inner class of FileSymbolTableSerializer and so is created through the passed table
 * serializer.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftProtocolSymbolImpl;

class SwiftSerializer$19 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftProtocolSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$19(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftProtocolSymbolImpl> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Default constructor only; nothing is consumed from input in this method.
     */
    @Override
    public SwiftProtocolSymbolImpl createInstance(final Kryo kryo, final Input input, final Class<SwiftProtocolSymbolImpl> type) {
        return new SwiftProtocolSymbolImpl();
    }
}
