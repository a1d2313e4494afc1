package com.jetbrains.cidr.xcode

import com.intellij.ui.mac.foundation.ID

/**
 * Turns the reply of an Objective-C service call into a value: a Bool or Long reply, or a reply of one, two or three
 * objects. [XPCServiceConnection.getValue] picks the native callback by the mapper's kind.
 */
interface Mapper<T>

object BoolMapper : Mapper<Boolean>

object LongMapper : Mapper<Long>

fun interface ObjMapper1<T> : Mapper<T> {
  fun map(id: ID): T
}

fun interface ObjMapper2<T> : Mapper<T> {
  fun map(id1: ID, id2: ID): T
}

fun interface ObjMapper3<T> : Mapper<T> {
  fun map(id1: ID, id2: ID, id3: ID): T
}
