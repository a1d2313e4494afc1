package com.jetbrains.cidr.uml

/**
 * Holds "unresolved" serialized representation of some [UmlTypeMember/Type].
 * That is, it does not perform type resolving.
 * */
internal data class SerializedType(
  val languageIdentifier: String,
  val qualifiedName: String,
  val isSeed: Boolean,
  val uniqueMetaInformation: Array<String>
)
