/*
 * Serializes SwiftExternalInternalParameterName field by field with Kryo's FieldSerializer,
 * overriding only how the instance is created so that the class's own no-argument constructor is
 * used.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.parameter.name.SwiftExternalInternalParameterName;

class SwiftSerializer$16 extends FieldSerializer<SwiftExternalInternalParameterName> {
    final SwiftSerializer owner;

    SwiftSerializer$16(final SwiftSerializer owner, final Kryo kryo, final Class<SwiftExternalInternalParameterName> type) {
        super(kryo, type);
        this.owner = owner;
    }
    
    /**
     * The input is not read here; field values are copied in afterwards by FieldSerializer.
     */
    @Override
    public SwiftExternalInternalParameterName create(final Kryo kryo, final Input input,
                                                     final Class<SwiftExternalInternalParameterName> type) {
        return new SwiftExternalInternalParameterName();
    }
}
