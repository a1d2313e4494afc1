/*
 * Types an optional chaining expression from its inner expression. If the inner expression refers
 * to a type T, the result is an optional of the meta type of T?. Otherwise one level of optional
 * is removed: an inner Int? gives Int, and a non-optional inner type passes through unchanged.
 * getType obtains the value through the symbols manager with TYPE_COMPUTER.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftTypeComputer;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftOptionalChainingExpressionImpl extends SwiftExpressionImpl implements SwiftOptionalChainingExpression {
    private static final SwiftTypeComputer<SwiftOptionalChainingExpressionImpl> TYPE_COMPUTER = dom -> {
        SwiftExpression expression = dom.getExpression();
        // A non-null result means the inner expression names a type rather than a value, so a meta
        // type is built instead of unwrapping.
        SwiftType expressionType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expression);
        if (expressionType != null) {
            VirtualFile file = SwiftResolveUtil.getVirtualFile(dom);
            Project project = dom.getProject();
            // Nests the types as Optional(meta(Optional(T))), and both optionals use the file and
            // project of this expression.
            SwiftType metaType = new SwiftImplementationMetaType(new SwiftOptionalTypeImpl(expressionType, file, project));
            return new SwiftOptionalTypeImpl(metaType, file, project);
        }
        SwiftType type = expression.getType();
        if (type instanceof SwiftOptionalType) {
            // Removes only the outer optional, so Int?? becomes Int?.
            return ((SwiftOptionalType) type).getComponent();
        }
        return type;
    };

    public SwiftOptionalChainingExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    @NotNull
    public SwiftType getType() {
        SwiftType type = getSymbolsManager().getType(this, TYPE_COMPUTER);
        return type;
    }

    @Override
    public boolean isMetaTypeReference() {
        // Whether the expression is a meta type reference depends only on the inner expression;
        // the chaining step does not change it.
        return getExpression().isMetaTypeReference();
    }
}
