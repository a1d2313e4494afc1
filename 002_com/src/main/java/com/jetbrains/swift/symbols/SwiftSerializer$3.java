/*
 * Kryo serializer for SwiftEnumSymbolImpl that relies on the enclosing FileSymbolTableSerializer's
 * ProjectAndFileOwnerSerializer and only decides how the blank enum symbol is instantiated.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftEnumSymbolImpl;

class SwiftSerializer$3 extends FileSymbolTableSerializer.ProjectAndFileOwnerSerializer<SwiftEnumSymbolImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$3(final SwiftSerializer owner, final FileSymbolTableSerializer tableSerializer,
                      final Class<SwiftEnumSymbolImpl> type) {
        // tableSerializer becomes the enclosing instance of the inner base class; type names the
        // class handled.
        tableSerializer.super(type);
        this.owner = owner;
    }
    
    @Override
    public SwiftEnumSymbolImpl createInstance(final Kryo kryo, final Input input, final Class<SwiftEnumSymbolImpl> type) {
        return new SwiftEnumSymbolImpl();
    }
}
