/*
 * Registers, on the Kryo instance inside a FileSymbolTableSerializer, one serializer for each
 * Swift-to-Objective-C symbol class, so that symbol tables holding these symbols can be written
 * and read back. Most symbol classes follow one pattern: a SwiftProjectOwnerSerializer plus an
 * instantiator that calls the class's no-argument constructor. The two constant wrapper classes
 * use SwiftProjectAndFileOwnerSerializer instead. The parameter item, its array type and the list
 * class returned by asList get field-based or interning serializers. getVersion reports the layout
 * number that goes with this set of registrations, and registerSerializers must run on the Kryo
 * instance before any of these symbols is serialized or deserialized.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.esotericsoftware.kryo.serializers.FieldSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.InterningArraySerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializerProvider
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftProjectInitializable
import com.jetbrains.swift.symbols.impl.SwiftProjectAndFileOwnerSerializer
import com.jetbrains.swift.symbols.impl.SwiftProjectOwnerSerializer
import org.objenesis.instantiator.ObjectInstantiator

/**
 * Holds no fields of its own; all of its work goes through the FileSymbolTableSerializer handed to
 * registerSerializers.
 */
class SwiftObjcSerializer : SerializerProvider {
  /**
   * Fixed layout number for the registrations below. When no id is given, Kryo assigns
   * registration ids in the order register is called, so adding, removing or reordering a block
   * changes what gets written. This value is the only thing in this class that can tell one such
   * layout from another.
   */
  override fun getVersion(): Int = 20

  /**
   * Each register call returns a Registration. The instantiator set on it is what Kryo calls to
   * create an empty object before the serializer fills in its fields. Every block here builds that
   * object with the class's no-argument constructor, so each registered class needs one.
   */
  override fun registerSerializers(serializer: FileSymbolTableSerializer) {
    // Binding the class object to `java` lets one value serve as both the registered type and the
    // serializer's class argument. The generic argument on the serializer must name that same
    // type.
    SwiftObjcParameterSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      // SwiftProjectOwnerSerializer is built from the whole FileSymbolTableSerializer and the
      // class object. The parameter item further down instead gets a plain FieldSerializer built
      // from the Kryo instance alone.
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcParameterSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          // Returns a fresh object on every call and caches nothing, so two deserialized symbols
          // never share an instance through this instantiator.
          override fun newInstance() = SwiftObjcParameterSymbol()
        })
      }
    }
    SwiftObjcOptionSetPropertySymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcOptionSetPropertySymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcOptionSetPropertySymbol()
        })
      }
    }
    SwiftObjcEnumCaseSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcEnumCaseSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcEnumCaseSymbol()
        })
      }
    }
    SwiftObjcStructureProperty::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcStructureProperty>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcStructureProperty()
        })
      }
    }
    SwiftObjcPropertySymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcPropertySymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcPropertySymbol()
        })
      }
    }
    SwiftObjcGlobalVarAsPropertySymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcGlobalVarAsPropertySymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcGlobalVarAsPropertySymbol()
        })
      }
    }
    SwiftObjcFunctionAsPropertySymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcFunctionAsPropertySymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcFunctionAsPropertySymbol()
        })
      }
    }
    SwiftObjcEnumCaseAsPropertySymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcEnumCaseAsPropertySymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcEnumCaseAsPropertySymbol()
        })
      }
    }
    SwiftObjcGlobalVariableSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcGlobalVariableSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcGlobalVariableSymbol()
        })
      }
    }
    SwiftObjcMacroSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcMacroSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcMacroSymbol()
        })
      }
    }
    SwiftObjcTypeAliasSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcTypeAliasSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcTypeAliasSymbol()
        })
      }
    }
    SwiftObjcExtensionSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcExtensionSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcExtensionSymbol()
        })
      }
    }
    SwiftObjcStructSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcStructSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcStructSymbol()
        })
      }
    }
    SwiftObjcProtocolSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcProtocolSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcProtocolSymbol()
        })
      }
    }
    SwiftObjcEnumSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcEnumSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcEnumSymbol()
        })
      }
    }
    SwiftObjcOptionSetSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcOptionSetSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcOptionSetSymbol()
        })
      }
    }
    SwiftObjcClassSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcClassSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcClassSymbol()
        })
      }
    }
    SwiftObjcFunctionSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcFunctionSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcFunctionSymbol()
        })
      }
    }
    SwiftObjcInitializerSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcInitializerSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcInitializerSymbol()
        })
      }
    }
    SwiftObjcMethodSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcMethodSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcMethodSymbol()
        })
      }
    }
    SwiftObjcAsyncPropertySymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcAsyncPropertySymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcAsyncPropertySymbol()
        })
      }
    }
    SwiftObjcFunctionAsMethodSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcFunctionAsMethodSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcFunctionAsMethodSymbol()
        })
      }
    }
    SwiftObjcFunctionAsInitSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcFunctionAsInitSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcFunctionAsInitSymbol()
        })
      }
    }
    SwiftObjcForeignSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcForeignSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcForeignSymbol()
        })
      }
    }
    // As with every block, the position of this one matters. Inserting a new symbol class between
    // existing blocks shifts the Kryo ids of every class after it, while appending at the end
    // leaves earlier ids unchanged.
    SwiftObjcErrorEnumClassSymbol::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      serializer.kryo.register(java, SwiftProjectOwnerSerializer<SwiftObjcErrorEnumClassSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcErrorEnumClassSymbol()
        })
      }
    }
    // The two constant wrapper classes switch to SwiftProjectAndFileOwnerSerializer and carry no
    // assert, unlike the symbol classes above. Otherwise they keep the same
    // register-then-set-instantiator shape.
    SwiftObjcConstantEnumWrapperSymbol::class.java.let { java ->
      serializer.kryo.register(java, SwiftProjectAndFileOwnerSerializer<SwiftObjcConstantEnumWrapperSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcConstantEnumWrapperSymbol()
        })
      }
    }
    // Uses the same project-and-file serializer as the enum wrapper just above. A change to that
    // serializer's constructor therefore has to be made in both blocks.
    SwiftObjcConstantStructWrapperSymbol::class.java.let { java ->
      serializer.kryo.register(java, SwiftProjectAndFileOwnerSerializer<SwiftObjcConstantStructWrapperSymbol>(serializer, java)).also { s ->
        s.setInstantiator(object : ObjectInstantiator<Any> {
          override fun newInstance() = SwiftObjcConstantStructWrapperSymbol()
        })
      }
    }
    // This is the only class here checked against both SwiftContextInitializable and
    // SwiftProjectInitializable. It is also the only one given Kryo's stock FieldSerializer rather
    // than a project-owner serializer.
    SwiftObjcParameterItem::class.java.let { java ->
      assert(!java.isInstance(SwiftContextInitializable::class.java))
      assert(!java.isInstance(SwiftProjectInitializable::class.java))
      // setInstantiator is chained straight onto the Registration returned by register. This has
      // the same effect the other blocks get through also.
      serializer.kryo.register(java, FieldSerializer<SwiftObjcParameterItem>(serializer.kryo, java)).setInstantiator(object : ObjectInstantiator<Any> {
        override fun newInstance() = SwiftObjcParameterItem()
      })
    }
    // The empty array exists to supply the runtime class of SwiftObjcParameterItem arrays for
    // registration. Kryo keys registrations by exact class, so arrays of these items need their
    // own entry, separate from the item class itself.
    arrayOf<SwiftObjcParameterItem>().let { array ->
      val c = array::class.java
      // The same empty array is handed to the InterningArraySerializer, together with the Kryo
      // instance and the array class.
      serializer.kryo.register(c, InterningArraySerializer(array, serializer.kryo, c).apply {
        // Declares that these arrays hold no null elements. Every array written through this
        // serializer must therefore contain only non-null items.
        setElementsCanBeNull(false)
      })
    }
    // asList is called on an empty array only to learn the concrete fixed-size list class it
    // returns at runtime. That class needs its own registration, just as any other concrete class
    // Kryo meets does.
    arrayOf<Any>().asList().javaClass.let { c ->
      serializer.registerFieldSerializer(c, object : ObjectInstantiator<Any> {
        // Each call builds a new empty list of that exact class. This gives the serializer an
        // object of the registered type to read into, and it never returns a list that already
        // holds data.
        override fun newInstance() = arrayOf<Any>().asList()
      })
    }
  }
}
