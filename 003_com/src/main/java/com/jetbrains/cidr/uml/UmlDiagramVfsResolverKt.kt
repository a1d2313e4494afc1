@file:JvmName("UmlDiagramVfsResolverKt")

package com.jetbrains.cidr.uml

// Signals input that cannot be resolved; callers treat it as "no element".
internal fun unexpectedFormat(): Nothing? = null
