/*
 * Registers Swift symbol classes with the Kryo instance held by a FileSymbolTableSerializer. Each
 * public helper picks a serializer: plain field copying, field copying with an interner, or a
 * serializer built from this table serializer for project- or file-owned classes. It then passes
 * that serializer and a factory lambda to registerSerializer. Registration binds the reified class
 * to the serializer and sends Kryo's instance creation through the factory.
 */
package com.jetbrains.swift.symbols.impl

import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.serializers.FieldSerializer
import com.intellij.util.containers.Interner
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.InterningFieldSerializer
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftProjectInitializable
import org.objenesis.instantiator.ObjectInstantiator

@PublishedApi
internal inline fun <reified T : Any> FileSymbolTableSerializer.registerSerializer(
    serializer: Serializer<in T>,
    noinline instantiator: () -> T
) {
    // The Objenesis instantiator wraps the factory, so Kryo builds each instance of T by calling
    // the lambda.
    kryo.register(T::class.java, serializer).setInstantiator(ObjectInstantiator { instantiator() })
}

inline fun <reified T : Any> FileSymbolTableSerializer.registerFieldSerializer(
    noinline instantiator: () -> T
) {
    assert(!T::class.java.isInstance(SwiftContextInitializable::class.java))
    assert(!T::class.java.isInstance(SwiftProjectInitializable::class.java))
    // FieldSerializer reads and writes the fields of T directly.
    val serializer = FieldSerializer<T>(kryo, T::class.java)
    registerSerializer(serializer, instantiator)
}

inline fun <reified T : Any> FileSymbolTableSerializer.registerInterningFieldSerializer(
    noinline instantiator: () -> T,
    noinline interner: (T) -> T
) {
    assert(!T::class.java.isInstance(SwiftContextInitializable::class.java))
    assert(!T::class.java.isInstance(SwiftProjectInitializable::class.java))
    // The interner lambda goes to the serializer as is.
    val serializer = InterningFieldSerializer(kryo, T::class.java, interner)
    registerSerializer(serializer, instantiator)
}

inline fun <reified T : SwiftProjectInitializable> FileSymbolTableSerializer.registerProjectOwnerSerializer(
    noinline instantiator: () -> T
) {
    assert(!T::class.java.isInstance(SwiftContextInitializable::class.java))
    // The serializer is given this table serializer, not just its kryo.
    val serializer = SwiftProjectOwnerSerializer(this, T::class.java)
    registerSerializer(serializer, instantiator)
}

inline fun <reified T : SwiftContextInitializable> FileSymbolTableSerializer.registerProjectAndFileOwnerSerializer(
    noinline instantiator: () -> T
) {
    val serializer = SwiftProjectAndFileOwnerSerializer(this, T::class.java)
    registerSerializer(serializer, instantiator)
}

inline fun <reified T : SwiftContextInitializable> FileSymbolTableSerializer.registerInterningProjectAndFileOwnerSerializer(
    noinline instantiator: () -> T,
    interner: Interner<T>
) {
    // An Interner is not a function type, so it is adapted into a lambda that captures it.
    val serializer = SwiftInterningProjectAndFileOwnerSerializer(this, T::class.java) { interner.intern(it) }
    registerSerializer(serializer, instantiator)
}
