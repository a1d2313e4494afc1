/*
 * Field-by-field Kryo serializer for SwiftInternalParameterName; creation goes through the class's
 * no-argument constructor, and FieldSerializer restores the fields afterwards.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.parameter.name.SwiftInternalParameterName;

class SwiftSerializer$17 extends FieldSerializer<SwiftInternalParameterName> {
    final SwiftSerializer owner;

    /**
     * super(kryo, type) lets FieldSerializer collect the fields of type using this Kryo instance.
     */
    SwiftSerializer$17(final SwiftSerializer owner, final Kryo kryo, final Class<SwiftInternalParameterName> type) {
        super(kryo, type);
        this.owner = owner;
    }
    
    @Override
    public SwiftInternalParameterName create(final Kryo kryo, final Input input, final Class<SwiftInternalParameterName> type) {
        return new SwiftInternalParameterName();
    }
}
