/*
 * Kryo FieldSerializer for SwiftParameterNameInfoImpl whose create hook makes the object with its
 * no-argument constructor; FieldSerializer then fills the fields from the input.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfoImpl;

class SwiftSerializer$15 extends FieldSerializer<SwiftParameterNameInfoImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$15(final SwiftSerializer owner, final Kryo kryo, final Class<SwiftParameterNameInfoImpl> type) {
        super(kryo, type);
        this.owner = owner;
    }
    
    /**
     * Called by FieldSerializer.read before any field is read, so the returned object is still
     * empty.
     */
    @Override
    public SwiftParameterNameInfoImpl create(final Kryo kryo, final Input input, final Class<SwiftParameterNameInfoImpl> type) {
        return new SwiftParameterNameInfoImpl();
    }
}
