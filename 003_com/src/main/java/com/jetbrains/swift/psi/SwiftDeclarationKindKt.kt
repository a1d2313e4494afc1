/*
 * Adds EnumSet helpers for SwiftDeclarationKind: a builder from any Iterable, and plus and minus
 * operators that work on a clone of the receiver, so the companion's shared sets are never
 * mutated.
 */
@file:JvmName("SwiftDeclarationKindKt")

package com.jetbrains.swift.psi

import java.util.EnumSet

/**
 * Starting from noneOf lets empty input yield an empty set, where EnumSet.copyOf would fail.
 */
fun EnumSet(initial: Iterable<SwiftDeclarationKind>): EnumSet<SwiftDeclarationKind> =
  EnumSet.noneOf(SwiftDeclarationKind::class.java).apply { addAll(initial) }

operator fun EnumSet<SwiftDeclarationKind>.plus(other: SwiftDeclarationKind): EnumSet<SwiftDeclarationKind> =
  clone().also { set -> set += other }

operator fun EnumSet<SwiftDeclarationKind>.plus(other: EnumSet<SwiftDeclarationKind>): EnumSet<SwiftDeclarationKind> =
  clone().also { set -> set.addAll(other) }

operator fun EnumSet<SwiftDeclarationKind>.minus(other: SwiftDeclarationKind): EnumSet<SwiftDeclarationKind> =
  clone().also { set -> set -= other }

operator fun EnumSet<SwiftDeclarationKind>.minus(other: EnumSet<SwiftDeclarationKind>): EnumSet<SwiftDeclarationKind> =
  clone().also { set -> set.removeAll(other) }
