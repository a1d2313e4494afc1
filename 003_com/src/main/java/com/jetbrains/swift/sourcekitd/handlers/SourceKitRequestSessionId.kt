/*
 * Identifies a request session by a SourceKit file and offset; toString prints the last path
 * segment of the file id and the offset value.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.jetbrains.swift.sourcekitd.SourceKitOffset

data class SourceKitRequestSessionId(private val file: SourceKitFile, val offset: SourceKitOffset) {
    val fileId: String = file.fileId

    private val fileName by lazy {
        val slashIndex = fileId.lastIndexOf('/')
        if (slashIndex >= 0) fileId.substring(slashIndex + 1) else fileId
    }

    override fun toString(): String = "[$fileName, ${offset.value}]"
}
