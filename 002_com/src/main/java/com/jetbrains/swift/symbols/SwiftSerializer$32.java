/*
 * Field-by-field Kryo serializer for SwiftArrayTypeImpl, overriding create so the instance comes
 * from the class's no-argument constructor.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl;

class SwiftSerializer$32 extends FieldSerializer<SwiftArrayTypeImpl> {
    final SwiftSerializer owner;

    SwiftSerializer$32(final SwiftSerializer owner, final Kryo kryo, final Class<SwiftArrayTypeImpl> type) {
        super(kryo, type);
        this.owner = owner;
    }
    
    /**
     * The object returned is empty; FieldSerializer then reads each serialized field into it.
     */
    @Override
    protected SwiftArrayTypeImpl create(final Kryo kryo, final Input input, final Class<SwiftArrayTypeImpl> type) {
        return new SwiftArrayTypeImpl();
    }
}
