/*
 * Registers how the Objective-C views of Swift symbols are written and read by the file symbol
 * table serializer. Most classes go through registerMaybeFileOwnerSerializer with a factory, which
 * here is either a no-argument constructor reference or, for the generic class symbol, a lambda.
 * The lazy type and the extension and overridden symbols are instead registered directly with
 * Kryo, each with an owner serializer and an instantiator built on its deprecated empty
 * constructor. The lazy type gets a serializer that handles only the project, while the other
 * three get one that handles both the project and the file.
 */
package com.jetbrains.swift.symbols.ocswift

import com.jetbrains.cidr.lang.symbols.symtable.OCSimpleLazyNamedSymbolCollection
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.OCSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializerProvider
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftProjectAndFileOwnerSerializer
import com.jetbrains.swift.symbols.impl.SwiftProjectOwnerSerializer
import org.objenesis.instantiator.ObjectInstantiator

class OCSwiftSerializer: SerializerProvider {
    /**
     * This provider reports version 11 to the serializer framework.
     */
    override fun getVersion(): Int = 11

    override fun registerSerializers(serializer: FileSymbolTableSerializer) {
        // A lambda is used so the generic class gets SwiftTypeSymbol as its type argument.
        serializer.registerMaybeFileOwnerSerializer(OCSwiftClassSymbol::class.java) { OCSwiftClassSymbol<SwiftTypeSymbol>() }
        serializer.registerMaybeFileOwnerSerializer(OCSwiftActorSymbol::class.java, ::OCSwiftActorSymbol)
        serializer.registerMaybeFileOwnerSerializer(OCSwiftProtocolSymbol::class.java, ::OCSwiftProtocolSymbol)
        serializer.registerMaybeFileOwnerSerializer(OCSwiftMethodSymbol::class.java, ::OCSwiftMethodSymbol)
        serializer.registerMaybeFileOwnerSerializer(OCSwiftDeclaratorSymbol::class.java, ::OCSwiftDeclaratorSymbol)
        serializer.registerMaybeFileOwnerSerializer(OCSwiftPropertySymbol::class.java, ::OCSwiftPropertySymbol)
        serializer.registerMaybeFileOwnerSerializer(OCSwiftEnumSymbol::class.java, ::OCSwiftEnumSymbol)
        serializer.registerMaybeFileOwnerSerializer(OCSwiftEnumTypedefSymbol::class.java, ::OCSwiftEnumTypedefSymbol)
        serializer.registerMaybeFileOwnerSerializer(OCSwiftEnumCaseSymbol::class.java, ::OCSwiftEnumCaseSymbol)
        serializer.registerMaybeFileOwnerSerializer(OCSwiftImportSymbol::class.java, ::OCSwiftImportSymbol)


        assert(!OCSwiftLazyType::class.java.isInstance(SwiftContextInitializable::class.java))
        // The lazy type is restored with the project only, through SwiftProjectOwnerSerializer,
        // and is created by its empty constructor.
        serializer.kryo.register(OCSwiftLazyType::class.java, SwiftProjectOwnerSerializer(serializer, OCSwiftLazyType::class.java))
            .setInstantiator(ObjectInstantiator { OCSwiftLazyType() })

        serializer.registerMaybeFileOwnerSerializer(OCSwiftSubscriptFakeSymbol::class.java, ::OCSwiftSubscriptFakeSymbol)

        // The extension and both overridden symbols are restored with project and file, matching
        // the init(project, file) these symbols provide after empty construction.
        serializer.kryo.register(OCSwiftExtensionSymbol::class.java, SwiftProjectAndFileOwnerSerializer(serializer, OCSwiftExtensionSymbol::class.java))
            .setInstantiator(ObjectInstantiator { OCSwiftExtensionSymbol() })

        serializer.kryo.register(OCSwiftOverridenMethodSymbol::class.java, SwiftProjectAndFileOwnerSerializer(serializer, OCSwiftOverridenMethodSymbol::class.java))
            .setInstantiator(ObjectInstantiator { OCSwiftOverridenMethodSymbol() })
        serializer.kryo.register(OCSwiftOverridenPropertySymbol::class.java, SwiftProjectAndFileOwnerSerializer(serializer, OCSwiftOverridenPropertySymbol::class.java))
            .setInstantiator(ObjectInstantiator { OCSwiftOverridenPropertySymbol() })

        (serializer as OCSerializer).registerFieldSerializer(OCSimpleLazyNamedSymbolCollection::class.java, ObjectInstantiator { OCSimpleLazyNamedSymbolCollection() })
    }
}
