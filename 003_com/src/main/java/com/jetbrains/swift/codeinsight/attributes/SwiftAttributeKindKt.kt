/*
 * Groups the class, struct, enum and protocol declaration kinds, leaving out actors.
 */
@file:JvmName("SwiftAttributeKindKt")

package com.jetbrains.swift.codeinsight.attributes

val TYPE_DECLS_WITHOUT_ACTOR = setOf(
    SwiftAttributeKind.CLASS_DECL,
    SwiftAttributeKind.STRUCT_DECL,
    SwiftAttributeKind.ENUM_DECL,
    SwiftAttributeKind.PROTOCOL_DECL,
)
