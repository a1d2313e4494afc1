/*
 * Rewrites a Swift call site of a callable whose signature changed on the foreign side. Names,
 * parameter labels, defaults and async/throws answers given to SwiftCallableReferenceUsage come
 * from the SwiftForeignChangeInfo, while argument mapping comes from the passed changeInfo. A new
 * call is always built and the reference is preserved. Switching between initializer and method
 * changes both the called name and its qualifier.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.foreign

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftForeignChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftCallableReferenceUsage

abstract class SwiftForeignMethodUsage<Info : ChangeInfo>(protected val swiftForeignChangeInfo: SwiftForeignChangeInfo, reference: SwiftReferenceExpression) : SwiftCallableReferenceUsage<Info>(reference) {
    override fun shouldCreateNewCall(changeInfo: Info): Boolean {
        return true
    }

    /**
     * Becoming an initializer calls "init"; staying an initializer keeps the old reference name;
     * anything else uses the new name.
     */
    override fun getNewCallReference(changeInfo: Info, oldRef: SwiftReferenceExpression?): String {
        return if (this.swiftForeignChangeInfo.isInitializer && !this.swiftForeignChangeInfo.wasInitializer) {
            "init"
        } else if (this.swiftForeignChangeInfo.isInitializer && oldRef != null) {
            oldRef.getName()
        } else {
            this.getName(changeInfo)
        }

    }

    /**
     * An initializer turned instance method needs an instance, so the old reference is called with
     * no arguments: Foo(x: 1) becomes qualified by Foo().
     */
    override fun setQualifier(changeInfo: Info, oldRef: SwiftReferenceExpression, newRef: SwiftReferenceExpression) {
        if (swiftForeignChangeInfo.wasInitializer && !swiftForeignChangeInfo.isInitializer) {
            if (!swiftForeignChangeInfo.isStatic && oldRef.qualifier?.text != "super") {
                newRef.qualifier =  SwiftPsiElementFactory.getInstance(project).createExpression(oldRef.text + "()", newRef)
            } else {
                // For static targets or super, Foo.init(...) keeps Foo as qualifier while Foo(...)
                // uses Foo itself, giving Foo.newName(...).
                if (oldRef.name == "init") {
                    newRef.qualifier = oldRef.qualifier
                } else {
                    newRef.qualifier = oldRef
                }
            }
        } else {
            super.setQualifier(changeInfo, oldRef, newRef)
        }
    }

    /**
     * Open so subclasses can supply another parameter list; labels and defaults are looked up in
     * it.
     */
    protected open fun getParameters(): List<SwiftChangeParameterInfo> {
        return swiftForeignChangeInfo.parameters
    }
    protected override fun hasParameters(changeInfo: Info): Boolean {
        return getParameters().isNotEmpty()
    }

    protected override fun getParameterName(changeInfo: Info, i: Int): String? {
        val parameter = getParameters().getOrNull(i) ?: return null
        return parameter.externalName
    }

    override fun getName(changeInfo: Info): String {
        return swiftForeignChangeInfo.name
    }

    /**
     * A new argument gets nil when the index has no parameter or its type is SOFT, otherwise a
     * template built from the type.
     */
    open protected override fun getParameterDefaultValue(changeInfo: Info, i: Int): String {
        val type = getParameters().getOrNull(i)?.type
        if (type != null && type === SwiftType.SOFT) return "nil"
        else return SwiftNameUtil.createTemplateText(type ?: return "nil", project)
    }

    /**
     * A new parameter gets no argument; an existing one maps to the argument at its old index.
     */
    protected override fun getArgumentResult(changeInfo: Info, i: Int): ArgumentResult? {
        val item = changeInfo.getNewParameters()[i]
        return if (item.isNew) null else ArgumentResult.Argument(item.oldIndex, true)
    }

    /**
     * Initializer calls keep their name, so renaming is refused while the target is an
     * initializer.
     */
    override fun canRename(changeInfo: Info): Boolean {
        return !swiftForeignChangeInfo.isInitializer
    }

    protected override fun isSubscript(changeInfo: Info): Boolean {
        return false
    }

    override fun shouldPreserveReference(changeInfo: Info): Boolean {
        return true
    }

    protected override fun isAsync(changeInfo: Info): Boolean {
        return swiftForeignChangeInfo.isAsync
    }

    override fun isAsyncKindChanged(changeInfo: Info): Boolean {
        return swiftForeignChangeInfo.isAsyncChanged
    }

    protected override fun isThrows(changeInfo: Info): Boolean {
        return swiftForeignChangeInfo.throws
    }

    override fun isThrowKindChanged(changeInfo: Info): Boolean {
        return swiftForeignChangeInfo.throwsChanged
    }
}
