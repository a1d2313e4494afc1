// Stand-in for the C-family engine: the Kryo-based writer and reader of symbol tables, bound to a project.
package com.jetbrains.cidr.lang.symbols.symtable.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.intellij.openapi.project.Project;

public class FileSymbolTableSerializer extends OCSerializer {
  private final Kryo myKryo;
  private Project myProject;
  private com.intellij.openapi.vfs.VirtualFile myCurrentFile;

  /** A serializer over a new Kryo, with what the registered SerializerProviders contribute; no project yet. */
  public FileSymbolTableSerializer() {
    this(newKryo(), null);
    for (SerializerProvider provider : com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache.SERIALIZER_EP.getExtensionList()) {
      provider.registerSerializers(this);
    }
  }

  private static Kryo newKryo() {
    Kryo kryo = new Kryo();
    kryo.setRegistrationRequired(false);
    kryo.setReferences(true);
    return kryo;
  }

  public FileSymbolTableSerializer(Kryo kryo, Project project) {
    myKryo = kryo;
    myProject = project;
  }

  @Override
  public Kryo getKryo() {
    return myKryo;
  }

  /** Nothing of its own: the registered SerializerProviders fill the Kryo. */
  @Override
  protected void registerSerializers() {
  }

  public Project getProject() {
    return myProject;
  }

  public void setProject(Project project) {
    myProject = project;
  }

  /** The file whose tables are being read or written (symbols read take it as their file). */
  public com.intellij.openapi.vfs.VirtualFile getCurrentFile() {
    return myCurrentFile;
  }

  public void setCurrentFile(com.intellij.openapi.vfs.VirtualFile file) {
    myCurrentFile = file;
  }

  /** Registers the class of the single instance: nothing is written, reading yields that instance. */
  public <T> void registerSingletonSerializer(T instance) {
    registerSingletonSerializer((java.util.function.Supplier<T>)() -> instance);
  }

  /** Registers the class of the supplied single instance: nothing is written, reading yields that instance. */
  public <T> void registerSingletonSerializer(java.util.function.Supplier<? extends T> instance) {
    T value = instance.get();
    myKryo.register(value.getClass(), new com.esotericsoftware.kryo.Serializer<Object>() {
      @Override
      public void write(Kryo kryo, com.esotericsoftware.kryo.io.Output output, Object object) { }

      @Override
      public Object read(Kryo kryo, com.esotericsoftware.kryo.io.Input input, Class<Object> type) { return value; }
    });
  }

  /** Registers a plain field-by-field serializer for the class; instances to read into come from the instantiator. */
  @Override
  public <T> void registerFieldSerializer(Class<T> clazz, org.objenesis.instantiator.ObjectInstantiator<?> instantiator) {
    myKryo.register(clazz, new com.esotericsoftware.kryo.serializers.FieldSerializer<T>(myKryo, clazz)).setInstantiator(instantiator);
  }

  /**
   * Registers a symbol class that may hold the file of the table it is stored in: written field by field (its file
   * with it), read back into an instance from the instantiator.
   */
  public <T> void registerMaybeFileOwnerSerializer(Class<T> clazz, org.objenesis.instantiator.ObjectInstantiator<? extends T> instantiator) {
    registerFieldSerializer(clazz, instantiator);
  }
}
