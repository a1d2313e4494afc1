/*
 * Makes SwiftLabelSymbol objects on demand for the ProjectAndFileOwnerSerializer base of a
 * FileSymbolTableSerializer; SwiftLabelSymbol comes from this same package.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;

class SwiftSerializer$26 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftLabelSymbol> {
    final SwiftSerializer owner;

    SwiftSerializer$26(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                       final Class<SwiftLabelSymbol> type) {
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    /**
     * Default-constructed label symbol; none of the three parameters is used.
     */
    @Override
    public SwiftLabelSymbol createInstance(final Kryo kryo, final Input input, final Class<SwiftLabelSymbol> type) {
        return new SwiftLabelSymbol();
    }
}
