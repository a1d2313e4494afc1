/*
 * A PSI element for a Swift type written as a name with an optional dotted qualifier, such as
 * `Outer.Inner`. It works out its Swift type from the name and from what the name resolves to, and
 * builds the resolving reference by the kind of name token. It can also attach, replace or remove
 * the qualifier in the syntax tree, keeping the dot and the identifier escaping consistent.
 * Qualifiers nest as child elements of the same kind, so `A.B.C` is a chain of these elements.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftTypeImplicitGenericsUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftEmptyReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftEmptyTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class SwiftReferenceTypeElementImpl
        extends SwiftQualifiedReferenceElementBase<SwiftReferenceTypeElement, SwiftSymbol>
        implements SwiftReferenceTypeElement {

    public SwiftReferenceTypeElementImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Nullable
    @Override
    public SwiftReferenceTypeElement getQualifier() {
        // The qualifier is the first child element of the same type, or null for an unqualified
        // name; the dot token is a separate sibling.
        return findChildByClass(SwiftReferenceTypeElement.class);
    }

    @NotNull
    @Override
    public SwiftType getType() {
        // The symbols manager is given `inferType` as the way to compute this element's type, and
        // its result is returned unchanged.
        SwiftType result = getSymbolsManager().getType(this, type1 -> type1.inferType());
        return result;
    }

    /**
     * The checks run in a fixed order. The literal name "Any" maps to ANY before anything is
     * resolved. An empty or placeholder name gives SOFT, and an empty reference gives UNKNOWN. A
     * type reference becomes a class type. Any other reference kind is logged as an error and
     * yields UNKNOWN.
     */
    @NotNull
    private SwiftType inferType() {
        String name = getName();
        if (name.equals("Any"))
            return SwiftType.ANY;

        if (name.isEmpty() || SwiftNameUtil.isPlaceholder(name))
            return SwiftType.SOFT;

        final SwiftReference<SwiftSymbol> reference = getSwiftReference();
        if (reference instanceof SwiftEmptyReference)
            return SwiftType.UNKNOWN;

        if (reference instanceof SwiftTypeReference) {
            final SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
            SwiftAttributesInfo typeAttributes = SwiftBuildingService.getInstance().buildTypeAttributes(this);
            // Generic externalization is only considered for references that are not plain. In
            // that case the class type is built from the resolved symbol and its substitutor, with
            // the containing member as the origin context.
            if (!SwiftTypeImplicitGenericsUtil.isPlainReference(this)) {
                boolean needGenericExternalization = SwiftTypeImplicitGenericsUtil.needGenericExternalization(this);
                if (needGenericExternalization) {
                    SwiftResolveResult<? extends SwiftSymbol> resolveResult = advancedResolve().asValidSymbolResult();
                    if (resolveResult != null) {
                         final SwiftSymbol targetSymbol = resolveResult.getSymbol();
                         if (targetSymbol instanceof SwiftTypeSymbol) {
                             SwiftMemberSymbol originContext = getResolveService().getContainingMemberSymbol(this);
                             return typeFactory.createClassType((SwiftTypeSymbol)targetSymbol, resolveResult.getSubstitutor(),
                                                                originContext, typeAttributes);
                         }
                    }
                }
            }
            // This is the fallback when the reference is plain, needs no externalization, fails to
            // resolve or resolves to a non-type symbol. Here the class type is built from the
            // reference itself.
            return typeFactory.createClassType((SwiftTypeReference)reference, typeAttributes);
        }

        OCLog.LOG.error("Unexpected reference type " + reference.getClass());
        return SwiftType.UNKNOWN;
    }

    @Override
    public PsiReference getReference() {
        // `Self` and `Any` expose no PSI reference, so nothing resolves or navigates from them;
        // all other names use the base implementation.
        if (isSelf() || isAny())
            return null;
        return super.getReference();
    }

    @Override
    public boolean isSelf() {
        // The token type of the name element is compared, not its text, so only the lexer's `Self`
        // token counts.
        return getNameElement().getNode().getElementType() == SwiftParserTypes.CLASS_SELF;
    }
    
    @Override
    public boolean isAny() {
        return getNameElement().getNode().getElementType() == SwiftParserTypes.ANY;
    }

    @NotNull
    @Override
    public SwiftReference<SwiftSymbol> createSwiftReference() {
        // Template names and `Any` get the shared empty type reference. `Self` gets a self-type
        // reference, and every other name a local type reference.
        if (isTemplate() || isAny()) {
            return SwiftEmptyTypeReference.INSTANCE;
        }
        SwiftTypeReferenceFactory factory = SwiftTypeReferenceFactory.getInstance();
        if (isSelf())
            return factory.createLocalSelfTypeReference(this);
        return factory.createLocalTypeReference(this);
    }

    private boolean isTemplate() {
        return SwiftNameUtil.isTemplate(getName());
    }
    
    /**
     * This method handles three cases. Null removes any existing qualifier together with its dot
     * and returns null. If a qualifier already exists, it is replaced and the new tree element is
     * returned. Otherwise a dot is added if none is present, then the qualifier is inserted in
     * front. For example, `Name` with qualifier `Q` becomes `.Name` and then `Q.Name`.
     */
    @Nullable
    @Override
    public SwiftReferenceTypeElement setQualifier(@Nullable SwiftReferenceTypeElement qualifier) {
        final SwiftReferenceTypeElement oldQualifier = getQualifier();
        if (qualifier == null) {
            if (oldQualifier != null) {
                oldQualifier.delete();

                final PsiElement delimiter = findChildByType(SwiftParserTypes.DOT);

                if (delimiter != null) {
                    delimiter.delete();
                    // Escaping is recomputed only when a dot was actually removed, since only then
                    // does the name stand unqualified.
                    updateMemberIdentifierEscaping();
                }
            }
            return null;
        } else if (oldQualifier != null) {
            return (SwiftReferenceTypeElement)oldQualifier.replace(qualifier);
        } else {
            final PsiElement delimiter = findChildByType(SwiftParserTypes.DOT);
            if (delimiter == null) {
                // The dot goes before the current first child, which is the name. The qualifier
                // added next then lands in front of the dot.
                getNode().addLeaf(SwiftParserTypes.DOT, ".", getFirstChild().getNode());
            }
            return (SwiftReferenceTypeElement)addBefore(qualifier, getFirstChild());
        }
    }

    // Re-escapes the name identifier once it is no longer qualified.
    private void updateMemberIdentifierEscaping() {
        ASTNode memberIdentifier = getNameElement().getNode();
        if (memberIdentifier != null) {
          // Only a plain identifier is expected as the name here. Any other token is reported
          // through the assertion, but the method still continues.
          OCLog.LOG.assertTrue(memberIdentifier.getElementType() == SwiftParserTypes.IDENTIFIER,
                                  "Unexpected element in Type: " + memberIdentifier.getElementType() + " " + memberIdentifier.getText());
                                 
            String before = memberIdentifier.getText();
            // The name is unescaped and then escaped again under the qualified-type-name rules.
            // The node is replaced only if this round trip changes the text.
            String after = SwiftNameUtil.escapeQualifiedTypeName(SwiftNameUtil.unescapeQualifiedTypeName(before));
            if (!after.equals(before)) {
                LeafElement newNode = ASTFactory.leaf(SwiftParserTypes.IDENTIFIER, after);
                // The new leaf is marked as generated for the code-style machinery before it
                // replaces the old identifier node.
                CodeEditUtil.setNodeGenerated(newNode, true);
                getNode().replaceChild(memberIdentifier, newNode);
            }
        }
    }
    @Override
    public SwiftAttributes getAttributes() {
        // Attribute lookup is delegated to the shared PSI utility.
        return SwiftPsiImplUtil.getAttributes(this);
    }
}
