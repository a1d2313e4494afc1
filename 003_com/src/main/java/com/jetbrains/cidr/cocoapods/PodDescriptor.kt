/*
 * Pod name plus its versions, open so that fuller descriptors can extend it.
 */
package com.jetbrains.cidr.cocoapods

open class PodDescriptor(
  val name: String,
  val versions: List<String>
)
