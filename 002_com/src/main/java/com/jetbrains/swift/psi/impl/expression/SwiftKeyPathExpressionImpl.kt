/*
 * Types a key path expression as the qualified top-level type named by
 * SwiftCommonClassNames.keyPath, resolved against this file's virtual file and project. Its
 * reference expression is the first direct child of that class, or null.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl
import com.jetbrains.swift.psi.types.SwiftType

class SwiftKeyPathExpressionImpl(node: ASTNode) : SwiftExpressionImpl(node), SwiftKeyPathExpression {

    override fun getType(): SwiftType {
        // The class name is looked up again on each call through this element.
        var keyPath = SwiftCommonClassNames.getInstance(this).keyPath
        return SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(keyPath, containingFile.getVirtualFile(), project)
    }

    override fun getReferenceExpression(): SwiftReferenceExpression? {
        return findChildByClass(SwiftReferenceExpression::class.java)
    }
}
