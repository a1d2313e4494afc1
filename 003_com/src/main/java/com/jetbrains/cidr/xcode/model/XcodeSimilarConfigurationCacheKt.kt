@file:JvmName("XcodeSimilarConfigurationCacheKt")

package com.jetbrains.cidr.xcode.model

// Stored in the soft-value caches in place of a missing (null) value
internal const val NULL = "Null value"
