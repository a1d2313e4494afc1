/*
 * Renders Swift and Objective-C declarations as rows in a navigation target list. Each row shows
 * the icon of the element's containing type and, as its text, that type's qualified name with the
 * parts reversed and joined by a context separator. getContainingClass and getOCContainingClass
 * map a Swift or Objective-C member to its type, and the text helpers build on them. Elements with
 * no name fall back to the inherited text. Associated type rows pass the declaration's Swift
 * symbol to the right-hand renderer instead of the declaration itself.
 */
package com.jetbrains.swift.search;

import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiBundle;
import com.intellij.psi.PsiElement;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.symbols.SwiftClassSymbolUtil;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGotoTargetRenderer extends DefaultPsiElementCellRenderer {

    @Override
    protected Icon getIcon(PsiElement element) {
        if (element instanceof OCElement) {
            // getOCContainingClass returns the element itself when it is neither a method nor a
            // member declarator, so such elements keep their own icon.
            element = getOCContainingClass(element);
        } else {
            // Swift type declarations map to themselves and members to their containing type; a
            // null result leaves the element's own icon in place.
            final SwiftTypeDeclaration containingClass = getContainingClass(element);
            if (containingClass != null) element = containingClass;
        }

        return super.getIcon(element);
    }

    @Override
    public String getElementText(PsiElement element) {
        final String text = getDisplayName(element);
        return text == null ? super.getElementText(element) : text;
    }

    @Nullable
    public static String getDisplayName(@NotNull final PsiElement element) {
        // The module name is left out here, so the row shows only the type path.
        String name = getContainingClassText(element, false);
        return buildLocationFromQualifiedName(name);
    }

    @Nullable
    public static String buildLocationFromQualifiedName(String name) {
        // Formatting the context pattern with both arguments empty leaves only its fixed text,
        // which then serves as the separator between name parts.
        final String separator = PsiBundle.message("class.context.display", "", "");
        // For example, "Outer.Inner" splits into [Outer, Inner], reverses to [Inner, Outer] and
        // joins with the separator, giving the innermost name first; null input stays null.
        return name == null ? null : StringUtil.join(ContainerUtil.reverse(StringUtil.split(name, ".")), separator);
    }

    @Nullable
    public static String getContainingClassText(PsiElement declaration, boolean addModuleName) {
        final SwiftTypeDeclaration containingClass = getContainingClass(declaration);
        // Anything that is not a Swift type or member goes down the Objective-C path, which may
        // also return null.
        if (containingClass == null) return getOCContainingClassText(declaration);
        final SwiftTypeSymbol symbol = containingClass.getSwiftSymbol();
        // With no resolved symbol, only the declaration's simple name is used and no qualification
        // is added.
        if (symbol == null) return containingClass.getName();
        return SwiftClassSymbolUtil.getQualifiedName(symbol, addModuleName);
    }

    @Nullable
    public static String getOCContainingClassText(@NotNull PsiElement element) {
        final PsiElement containingClass = getOCContainingClass(element);

        if (containingClass != null) {
            return SymbolPresentationUtil.getSymbolPresentableText(containingClass);
        }
        else {
            return null;
        }
    }

    @Override
    public String getContainerText(PsiElement element, String name) {
        // Null leaves out the container text, because the location already appears in the element
        // text.
        return null;
    }

    @Override
    @Nullable
    protected DefaultListCellRenderer getRightCellRenderer(Object value) {
        final DefaultListCellRenderer renderer = super.getRightCellRenderer(value);
        // Only associated type rows are wrapped; a null renderer and every other value are
        // returned unchanged.
        if (renderer == null || !(value instanceof SwiftAssociatedTypeDeclaration)) {
            return renderer;
        } else {
            return new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    // The delegate receives the declaration's Swift symbol in place of the PSI
                    // value, so it renders the symbol.
                    return renderer.getListCellRendererComponent(list, ((SwiftAssociatedTypeDeclaration) value).getSwiftSymbol(), index, isSelected, cellHasFocus);
                }
            };
        }
    }

    @Nullable
    public static SwiftTypeDeclaration getContainingClass(@NotNull PsiElement element) {
        if (element instanceof SwiftTypeDeclaration) {
            return (SwiftTypeDeclaration)element;
        }

        if (element instanceof SwiftMemberDeclaration) {
            // A member's containing class may itself be null, which callers treat as "not a Swift
            // member".
            return ((SwiftMemberDeclaration)element).getContainingClass();
        }

        return null;
    }

    @Nullable
    public static PsiElement getOCContainingClass(@NotNull PsiElement element) {
        if (element instanceof OCMethod) {
            return ((OCMethod)element).getContainingClass();
        }

        if (element instanceof OCDeclarator) {
            OCSymbol symbol = ((OCDeclarator)element).getSymbol();
            // For member symbols, the parent symbol is treated as a class symbol, and its
            // definition element becomes the container.
            if (symbol instanceof OCMemberSymbol) {
                return ((OCClassSymbol)((OCMemberSymbol)symbol).getParent()).locateDefinition();
            }
        }

        // Any other element is returned as is, so only the method and member branches can produce
        // null.
        return element;
    }
    
}
