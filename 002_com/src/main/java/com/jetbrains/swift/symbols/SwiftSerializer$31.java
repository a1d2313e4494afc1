/*
 * FieldSerializer for SwiftReferenceClassTypeImpl that builds the object with its no-argument
 * constructor before Kryo's FieldSerializer reads its fields from the input.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;

class SwiftSerializer$31 extends FieldSerializer<SwiftReferenceClassTypeImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$31(final SwiftSerializer owner, final Kryo kryo, final Class<SwiftReferenceClassTypeImpl> type) {
        super(kryo, type);
        this.owner = owner;
    }
    
    /**
     * Protected hook called from FieldSerializer.read; returns a new, still unfilled instance.
     */
    @Override
    protected SwiftReferenceClassTypeImpl create(final Kryo kryo, final Input input,
                                                 final Class<SwiftReferenceClassTypeImpl> type) {
        return new SwiftReferenceClassTypeImpl();
    }
}
