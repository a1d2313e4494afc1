/*
 * Accepts any name the local file system considers valid.
 */
package com.jetbrains.swift.actions.newFile

import com.intellij.openapi.vfs.StandardFileSystems

object SwiftFileNameValidator : SwiftNameValidator() {
    override fun checkInput(inputString: String): Boolean =  StandardFileSystems.local().isValidName(inputString)
}
