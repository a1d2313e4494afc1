package com.jetbrains.cidr.uml

/**
 * String-like path representation.
 */
@JvmInline
value class PathRepresentation(val path: String)
