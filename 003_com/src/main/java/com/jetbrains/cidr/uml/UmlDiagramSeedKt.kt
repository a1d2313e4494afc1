/*
 * Extension properties that derive views of a seed. They flatten any seed to its types, or filter
 * a type's supertypes or members by capability interface.
 */
@file:JvmName("UmlDiagramSeedKt")

package com.jetbrains.cidr.uml

/**
 * The when is exhaustive because the sealed seed has only these two direct subtypes. A multi-type
 * seed recomputes its list on every read.
 */
val UmlDiagramSeed.types: List<UmlDiagramSeed.UmlType>
  get() = when (this) {
    is UmlDiagramSeed.UmlType -> listOf(this)
    is UmlDiagramSeed.MultipleTypesSeed -> calculateTypes()
  }

@Suppress("UNCHECKED_CAST")
val <T : UmlDiagramSeed.UmlType> T.selfLanguage: UmlDiagramLanguage<T>
  get() = this.umlDiagramLanguage as UmlDiagramLanguage<T>

/**
 * The sequence stops at the first Inheritable in superTypes order and yields null when there is
 * none.
 */
val UmlDiagramSeed.AbleToInherit.superClass: UmlDiagramSeed.Inheritable?
  get() = superTypes.asSequence().filterIsInstance<UmlDiagramSeed.Inheritable>().firstOrNull()

val UmlDiagramSeed.Implementation.implementedProtocols: List<UmlDiagramSeed.Protocol>
  get() = superTypes.filterIsInstance<UmlDiagramSeed.Protocol>()

val UmlDiagramSeed.Protocol.extendedProtocols: List<UmlDiagramSeed.Protocol>
  get() = superTypes.filterIsInstance<UmlDiagramSeed.Protocol>()

val UmlDiagramSeed.SupportingNestedTypes.nestedTypes: List<UmlTypeMember.NestedType>
  get() = members.filterIsInstance<UmlTypeMember.NestedType>()
