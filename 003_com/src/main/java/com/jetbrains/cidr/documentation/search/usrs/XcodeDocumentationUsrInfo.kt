/*
 * Pairs a USR string with the source language used to look it up.
 */
package com.jetbrains.cidr.documentation.search.usrs

import com.jetbrains.cidr.documentation.search.SourceLanguage

data class XcodeDocumentationUsrInfo(val usr: String, val language: SourceLanguage)
