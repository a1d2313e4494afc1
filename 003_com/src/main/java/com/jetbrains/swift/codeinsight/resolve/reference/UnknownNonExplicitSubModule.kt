package com.jetbrains.swift.codeinsight.resolve.reference

/**
 * Marker object for an unknown non-explicit submodule.
 */
internal object UnknownNonExplicitSubModule
