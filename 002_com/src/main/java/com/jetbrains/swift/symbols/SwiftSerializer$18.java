/*
 * FieldSerializer for SwiftWildCardAndInternalName that instantiates the class directly; all field
 * reading and writing is the standard Kryo FieldSerializer behaviour.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.symbols.parameter.name.SwiftWildCardAndInternalName;

class SwiftSerializer$18 extends FieldSerializer<SwiftWildCardAndInternalName> {
    final SwiftSerializer owner;

    SwiftSerializer$18(final SwiftSerializer owner, final Kryo kryo, final Class<SwiftWildCardAndInternalName> type) {
        super(kryo, type);
        this.owner = owner;
    }
    
    /**
     * Returns a fresh object while ignoring kryo, input and type; FieldSerializer.read then
     * populates it from the stream.
     */
    @Override
    public SwiftWildCardAndInternalName create(final Kryo kryo, final Input input,
                                               final Class<SwiftWildCardAndInternalName> type) {
        return new SwiftWildCardAndInternalName();
    }
}
