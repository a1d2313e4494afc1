/*
 * Accepts only names that SwiftNameUtil judges valid.
 */
package com.jetbrains.swift.actions.newFile

import com.jetbrains.swift.psi.SwiftNameUtil

object SwiftTypeNameValidator : SwiftNameValidator() {
    override fun checkInput(inputString: String): Boolean = SwiftNameUtil.isValidName(inputString)
}
