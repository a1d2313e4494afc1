/*
 * Turns a SwiftGenerateDescriptionElement into the source text of a computed String property named
 * `propertyName`. It writes the specifiers and the `var` header first, then an optional `return`.
 * Next comes the template prefix, the type name and a parenthesized list of `name: \(name)` parts
 * joined by the template separator. The template suffix and a closing brace end the text.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.presentation

class SwiftGenerateDescriptionGenerator(
  override val declaration: SwiftTypeDeclaration,
  val template: SwiftGenerateDescriptionTemplate,
  @NlsSafe val propertyName: String
) : SwiftTypeGenerateAbstractGenerator<SwiftGenerateDescriptionElement> {

  override fun generateElement(candidate: SwiftGenerateDescriptionElement): @NlsSafe String {
    val text = StringBuilder()

    text.append(candidate.declarationSpecifiers.presentation(true))
    text.append("var ").append(propertyName).append(": ")
    text.append(getAdjustedName(SwiftCommonClassNames.swiftString))
    text.append(" {\n")

    // The file's Swift code style decides whether the getter body begins with an explicit
    // `return`.
    val codeSettings = CodeStyle.getCustomSettings(candidate.file, SwiftCodeStyleSettings::class.java)
    if ((codeSettings as SwiftCodeStyleSettings).PREFER_EXPLICIT_RETURN) {
      text.append("return ")
    }
    text.append(template.prefix).append(candidate.typeName).append("(")
    // For typeName Point and properties x and y, this part becomes "Point(x: \(x)" followed by the
    // separator, then "y: \(y))", with the template prefix before it and the suffix after it.
    StringUtil.join(candidate.properties, { prop: SwiftVariableSymbol -> getDescriptionTemplate(prop) }, template.separator, text)
    text.append(")").append(template.suffix).append("\n}")

    return text.toString()
  }

  /**
   * The label uses the raw name, while the interpolated expression uses the name escaped as a
   * non-qualified reference.
   */
  private fun getDescriptionTemplate(prop: SwiftVariableSymbol): String {
    return prop.name + ": \\(" + SwiftNameUtil.escapeName(prop.name, EscapeKind.nonQualifiedRef) + ")"
  }
}
