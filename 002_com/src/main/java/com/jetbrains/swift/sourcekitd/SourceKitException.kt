/*
 * Carries a numeric error kind along with a SourceKit failure message.
 */
package com.jetbrains.swift.sourcekitd

class SourceKitException(val errorKind: Int, description: String) : Exception(description)
