// Stand-in for the IDE platform: safe casts for Kotlin callers.
@file:JvmName("CastsKt")
package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T
