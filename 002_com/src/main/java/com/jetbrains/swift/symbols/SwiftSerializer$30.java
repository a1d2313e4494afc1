/*
 * Raw-typed FieldSerializer whose create hook yields a SwiftImmediateClassType, so Kryo fills that
 * object's fields from the input.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType;

class SwiftSerializer$30 extends FieldSerializer {
    final SwiftSerializer owner;

    SwiftSerializer$30(final SwiftSerializer owner, final Kryo kryo, final Class type) {
        super(kryo, type);
        this.owner = owner;
    }
    
    /**
     * The type argument is not consulted; the result is a SwiftImmediateClassType for any class
     * passed.
     */
    @Override
    protected Object create(final Kryo kryo, final Input input, final Class type) {
        return new SwiftImmediateClassType();
    }
}
