/*
 * Registers with the file symbol table's Kryo instance the classes used to store the Objective-C
 * views of Swift symbols: an unmodifiable-list class, ten symbol classes and OCLazyType. Each
 * class gets an anonymous subclass of one of the table serializer's inner serializers. Its
 * createInstance builds a blank object through the class's no-arg constructor, so every registered
 * class needs one. Because Kryo assigns registration IDs in call order by default, inserting,
 * removing or reordering these calls changes the encoded form of stored tables.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.SerializerProvider;

import java.util.ArrayList;
import java.util.Collections;

public class OCSwiftSerializer implements SerializerProvider {
  @Override
  public void registerSerializers(final FileSymbolTableSerializer serializer) {
    final Kryo kryo = serializer.getKryo();
    // The JDK's unmodifiable-list wrapper class is not public, so it is obtained from a throwaway
    // instance. Over an ArrayList this yields the random-access variant only.
    kryo.register(Collections.unmodifiableList(new ArrayList<>()).getClass());
    // Pattern repeated below: createInstance ignores its input and type arguments and returns an
    // empty object of the registered class.
    kryo.register(OCSwiftClassSymbol.class, serializer.new ProjectAndFileOwnerSerializer<OCSwiftClassSymbol>(OCSwiftClassSymbol.class) {
      @Override
      public OCSwiftClassSymbol createInstance(Kryo kryo, Input input, Class<? extends OCSwiftClassSymbol> type) {
        return new OCSwiftClassSymbol();
      }
    });
    kryo.register(OCSwiftProtocolSymbol.class, serializer.new ProjectAndFileOwnerSerializer<OCSwiftProtocolSymbol>(OCSwiftProtocolSymbol.class) {
      @Override
      public OCSwiftProtocolSymbol createInstance(Kryo kryo, Input input, Class<? extends OCSwiftProtocolSymbol> type) {
        return new OCSwiftProtocolSymbol();
      }
    });
    kryo.register(OCSwiftMethodSymbol.class, serializer.new ProjectAndFileOwnerSerializer<OCSwiftMethodSymbol>(OCSwiftMethodSymbol.class) {
      @Override
      public OCSwiftMethodSymbol createInstance(Kryo kryo, Input input, Class<? extends OCSwiftMethodSymbol> type) {
        return new OCSwiftMethodSymbol();
      }
    });
    kryo.register(OCSwiftDeclaratorSymbol.class, serializer.new ProjectAndFileOwnerSerializer<OCSwiftDeclaratorSymbol>(OCSwiftDeclaratorSymbol.class) {
      @Override
      public OCSwiftDeclaratorSymbol createInstance(Kryo kryo, Input input, Class<? extends OCSwiftDeclaratorSymbol> type) {
        return new OCSwiftDeclaratorSymbol();
      }
    });
    kryo.register(OCSwiftPropertySymbol.class, serializer.new ProjectAndFileOwnerSerializer<OCSwiftPropertySymbol>(OCSwiftPropertySymbol.class) {
      @Override
      public OCSwiftPropertySymbol createInstance(Kryo kryo, Input input, Class<? extends OCSwiftPropertySymbol> type) {
        return new OCSwiftPropertySymbol();
      }
    });
    kryo.register(OCSwiftPropertyAccessorSymbol.class,
                  serializer.new ProjectAndFileOwnerSerializer<OCSwiftPropertyAccessorSymbol>(OCSwiftPropertyAccessorSymbol.class) {
                    @Override
                    public OCSwiftPropertyAccessorSymbol createInstance(Kryo kryo,
                                                                        Input input,
                                                                        Class<? extends OCSwiftPropertyAccessorSymbol> type) {
                      return new OCSwiftPropertyAccessorSymbol();
                    }
                  });
    kryo.register(OCSwiftEnumSymbol.class, serializer.new ProjectAndFileOwnerSerializer<OCSwiftEnumSymbol>(OCSwiftEnumSymbol.class) {
      @Override
      public OCSwiftEnumSymbol createInstance(Kryo kryo, Input input, Class<? extends OCSwiftEnumSymbol> type) {
        return new OCSwiftEnumSymbol();
      }
    });
    kryo.register(OCSwiftEnumTypedefSymbol.class, serializer.new ProjectAndFileOwnerSerializer<OCSwiftEnumTypedefSymbol>(OCSwiftEnumTypedefSymbol.class) {
      @Override
      public OCSwiftEnumTypedefSymbol createInstance(Kryo kryo,
                                                     Input input,
                                                     Class<? extends OCSwiftEnumTypedefSymbol> type) {
        return new OCSwiftEnumTypedefSymbol();
      }
    });
    kryo.register(OCSwiftEnumCaseSymbol.class, serializer.new ProjectAndFileOwnerSerializer<OCSwiftEnumCaseSymbol>(OCSwiftEnumCaseSymbol.class) {
      @Override
      public OCSwiftEnumCaseSymbol createInstance(Kryo kryo, Input input, Class<? extends OCSwiftEnumCaseSymbol> type) {
        return new OCSwiftEnumCaseSymbol();
      }
    });
    // The import symbol alone uses the include serializer rather than the project-and-file owner
    // serializer.
    kryo.register(OCSwiftImportSymbol.class, serializer.new OCIncludeSerializer<OCSwiftImportSymbol>(OCSwiftImportSymbol.class) {
      @Override
      public OCSwiftImportSymbol createInstance(Kryo kryo, Input input, Class<? extends OCSwiftImportSymbol> type) {
        return new OCSwiftImportSymbol();
      }
    });
    // OCLazyType implements ProjectAndVirtualFileOwner, which fits this serializer. Its project
    // field is transient, so a fresh instance has no project until init sets one.
    kryo.register(OCLazyType.class, serializer.new ProjectAndFileOwnerSerializer<OCLazyType>(OCLazyType.class) {
      @Override
      public OCLazyType createInstance(Kryo kryo, Input input, Class<? extends OCLazyType> aClass) {
        return new OCLazyType();
      }
    });
  }

  /**
   * Fixed at 4 and independent of the registrations above, so it does not change by itself when
   * they do.
   */
  @Override
  public int getVersion() {
    return 4;
  }
}
