// Stand-in for the C-family engine: a Kryo set up by the subclass's registerSerializers().
package com.jetbrains.cidr.lang.symbols.symtable.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.serializers.MapSerializer;
import org.objenesis.instantiator.ObjectInstantiator;

public abstract class OCSerializer {
  private final Kryo kryo = new Kryo();
  private final MapSerializer mapSerializer = new MapSerializer();

  protected OCSerializer() {
    kryo.setRegistrationRequired(false);
    registerSerializers();
  }

  protected abstract void registerSerializers();

  public Kryo getKryo() {
    return kryo;
  }

  protected MapSerializer getMapSerializer() {
    return mapSerializer;
  }

  protected <T> void registerSerializer(Class<T> type, Serializer<?> serializer, ObjectInstantiator<? extends T> instantiator) {
    Registration registration = getKryo().register(type, serializer);
    registration.setInstantiator(instantiator);
  }

  public <T> void registerFieldSerializer(Class<T> type, ObjectInstantiator<?> instantiator) {
    Registration registration = getKryo().register(type, new FieldSerializer<>(getKryo(), type));
    registration.setInstantiator(instantiator);
  }

  /** The instance the instantiator gives is written as nothing and read back as that same instance. */
  protected void registerSingletonSerializer(boolean unused, ObjectInstantiator<?> instantiator) {
    Object instance = instantiator.newInstance();
    getKryo().register(instance.getClass(), new Serializer<Object>(false, true) {
      @Override
      public void write(Kryo kryo, Output output, Object object) {
      }

      @Override
      public Object read(Kryo kryo, Input input, Class<Object> type) {
        return instance;
      }
    });
  }
}
