/*
 * Subclasses FileSymbolTableSerializer's inner ProjectAndFileOwnerSerializer for
 * SwiftLocalVariableSymbolImpl; the only override makes the object, so the inherited serializer
 * controls what is written and read for it.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.variable.SwiftLocalVariableSymbolImpl;

class SwiftSerializer$24 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftLocalVariableSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$24(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftLocalVariableSymbolImpl> type) {
        // Binds the inner base class to tableSerializer and records the handled class type.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Always a new instance; input is left as it is.
     */
    @Override
    public SwiftLocalVariableSymbolImpl createInstance(final Kryo kryo, final Input input,
                                                       final Class<SwiftLocalVariableSymbolImpl> type) {
        return new SwiftLocalVariableSymbolImpl();
    }
}
