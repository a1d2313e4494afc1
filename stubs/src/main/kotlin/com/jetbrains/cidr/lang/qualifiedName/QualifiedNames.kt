// Stand-in for the C-family engine: helpers of qualified names.
@file:JvmName("QualifiedNames")
package com.jetbrains.cidr.lang.qualifiedName

/** The shared instance equal to this name. */
fun QualifiedName.intern(): QualifiedName = QualifiedName.interned(this)
