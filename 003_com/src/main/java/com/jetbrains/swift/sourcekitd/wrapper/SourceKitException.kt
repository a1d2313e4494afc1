/*
 * Exception that carries a SourceKit error kind code alongside its message.
 */
package com.jetbrains.swift.sourcekitd.wrapper

class SourceKitException(val errorKind: Int, description: String) : Exception(description)
