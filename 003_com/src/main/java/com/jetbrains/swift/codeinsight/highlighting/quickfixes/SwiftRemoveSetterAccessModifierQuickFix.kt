/*
 * Quick fix that applies the symbol's access levels without the custom setter level. Its message
 * names the symbol and the setter modifier currently in effect for it.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevelForSetter
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftRemoveSetterAccessModifierQuickFix(symbol: SwiftSymbol, accessLevels: SwiftAccessLevels)
    : SwiftAccessModifierQuickFix(
    symbol,
    accessLevels.removeCustomSetter(),
    "intention.access.control.remove.setter",
    symbol.presentableName,
    getAccessLevelForSetter(symbol).accessModifierForSetter.text)
