/*
 * Kryo object-array serializer that returns one shared constant for every empty array, both when
 * copying and when reading, instead of allocating new ones. Reading follows Kryo's object-array
 * layout: a length stored plus one, then the elements. Elements are read with the component type's
 * serializer when that type is final, and through a class tag per element otherwise. Generic type
 * info set by Kryo is kept so it can be passed to each element serializer.
 */
package com.jetbrains.swift.symbols.impl

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.serializers.DefaultArraySerializers
import java.lang.reflect.Modifier

class InterningArraySerializer<T>(
  emptyArrayConstant: Array<T>,
  kryo: Kryo,
  type: Class<Array<T>>
) : DefaultArraySerializers.ObjectArraySerializer(kryo, type) {
  private val emptyArrayConstant = emptyArrayConstant as Array<Any>
  private var generics: Array<Class<out Any?>>? = null

  init {
    setElementsCanBeNull(false)
  }

  override fun copy(kryo: Kryo?, original: Array<out Any?>?): Array<Any> {
    if (original != null && original.isEmpty()) {
      return emptyArrayConstant
    }
    return super.copy(kryo, original)
  }

  override fun read(kryo: Kryo, input: Input, type: Class<Array<Any>>): Array<Any>? {
    // The length is stored plus one: a stored 0 gives -1 and null, 1 gives an empty array, 4 gives
    // three elements.
    val length = input.readVarInt(true) - 1
    if (length < 0) return null

    val array: Array<Any> = createInternedArray(length, type)
    // Registers the array before its elements are read so that back-references inside elements
    // resolve to it; for length 0 this registers the shared constant.
    kryo.reference(array)
    if (length == 0) return array

    val componentType = array.javaClass.componentType
    // A final component type cannot have subclasses, so no per-element class tag is read.
    val allElementsTheSame = Modifier.isFinal(componentType.modifiers)
    if (allElementsTheSame) {
      val elementSerializer: Serializer<*> = kryo.getSerializer(componentType)
      elementSerializer.setGenerics(kryo, generics)
      for (i in array.indices) {
        array[i] = kryo.readObject(input, componentType, elementSerializer)
      }
    } else {
      for (i in array.indices) {
        // A null class registration leaves that slot null.
        val registration = kryo.readClass(input) ?: continue
        val elementSerializer: Serializer<*> = registration.serializer
        elementSerializer.setGenerics(kryo, generics)
        array[i] = kryo.readObject(input, registration.type, elementSerializer)
      }
    }
    return array
  }

  // Empty arrays are always replaced by the shared constant instance
  private fun createInternedArray(length: Int, type: Class<Array<Any>>): Array<Any> =
    if (length == 0)
      emptyArrayConstant
    else
      java.lang.reflect.Array.newInstance(type.componentType, length) as Array<Any>

  override fun setGenerics(kryo: Kryo?, generics: Array<Class<out Any?>>?) {
    this.generics = generics
    super.setGenerics(kryo, generics)
  }
}
