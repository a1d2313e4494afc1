// Stand-in for the C-family engine: a Kryo serializer of object arrays that reads every empty array as one shared
// instance.
package com.jetbrains.cidr.lang.symbols.symtable.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.DefaultArraySerializers;

public class InterningArraySerializer extends DefaultArraySerializers.ObjectArraySerializer {
  private final Object[] myEmptyArray;

  public InterningArraySerializer(Object[] emptyArray, Kryo kryo, Class<?> arrayClass) {
    super(kryo, arrayClass);
    myEmptyArray = emptyArray;
  }

  @Override
  public Object[] read(Kryo kryo, Input input, Class<Object[]> type) {
    Object[] result = super.read(kryo, input, type);
    return result != null && result.length == 0 ? myEmptyArray : result;
  }
}
