/*
 * Both the close check and the error text delegate to the subclass's checkInput. A valid name
 * gives null error text, and an invalid one gives a message that quotes the input.
 */
package com.jetbrains.swift.actions.newFile

import com.intellij.openapi.ui.InputValidatorEx
import com.jetbrains.cidr.lang.CidrLangBundle

abstract class SwiftNameValidator : InputValidatorEx {
    override fun canClose(inputString: String): Boolean {
        return checkInput(inputString)
    }

    override fun getErrorText(inputString: String): String? {
        return if (checkInput(inputString)) null else CidrLangBundle.message("create.error.invalid.name", inputString)
    }
}
