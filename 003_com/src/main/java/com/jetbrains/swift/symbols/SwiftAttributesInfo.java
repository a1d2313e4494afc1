/*
 * Declares the read and copy-on-change view of a Swift symbol's attributes and declaration
 * specifiers. Typed AttributeType keys name each attribute, so getAttribute can return the
 * matching attribute subtype without a cast. EMPTY is a shared instance with no attributes; adding
 * to it creates a SwiftAttributesInfoImpl, and stripping from it returns itself. getStaticness is
 * worked out only from the declaration specifiers.
 */
package com.jetbrains.swift.symbols;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.swift.symbols.impl.SwiftAttributesInfoImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftAttributesInfo {

    /**
     * Typed key for one attribute kind: T is the attribute class that getAttribute returns for
     * this key. The class does not override equals or hashCode, so two keys built from the same
     * string are still different objects under Object.equals.
     */
    class AttributeType<T> {
        @NlsSafe
        @NotNull
        private final String myType;

        public AttributeType(@NotNull @NlsSafe String type) {
            myType = type;
        }

        @NotNull
        @NlsSafe
        public String getType() {
            return myType;
        }
    }

    /**
     * Only this key is typed with SwiftSymbolAttributeObjc, so getAttribute(OBJC) gives that
     * subtype directly, while the other keys give the base SwiftSymbolAttribute.
     */
    AttributeType<SwiftSymbolAttributeObjc> OBJC = new AttributeType<>("objc");
    AttributeType<SwiftSymbolAttribute> OBJC_MEMBERS = new AttributeType<>("objcMembers");
    AttributeType<SwiftSymbolAttribute> NONOBJC = new AttributeType<>("nonobjc");

    AttributeType<SwiftSymbolAttribute> DYNAMIC_MEMBER_LOOKUP = new AttributeType<>("dynamicMemberLookup");
    AttributeType<SwiftSymbolAttribute> DYNAMIC_CALLABLE = new AttributeType<>("dynamicCallable");

    AttributeType<SwiftSymbolAttribute> AUTOCLOSURE = new AttributeType<>("autoclosure");
    AttributeType<SwiftSymbolAttribute> ESCAPING = new AttributeType<>("escaping");

    AttributeType<SwiftSymbolAttribute> IMPLICIT_NOESCAPE = new AttributeType<>("noescape");

    AttributeType<SwiftSymbolAttribute> IBACTION = new AttributeType<>("IBAction");
    AttributeType<SwiftSymbolAttribute> IBOUTLET = new AttributeType<>("IBOutlet");
    AttributeType<SwiftSymbolAttribute> NSMANAGED = new AttributeType<>("NSManaged");
    AttributeType<SwiftSymbolAttribute> GKINSPECTABLE = new AttributeType<>("GKInspectable");
    AttributeType<SwiftSymbolAttribute> IBINSPECTABLE = new AttributeType<>("IBInspectable");

    AttributeType<SwiftSymbolAttribute> EXPORTED = new AttributeType<>("_exported");

    AttributeType<SwiftSymbolAttribute> PROPERTY_WRAPPER = new AttributeType<>("propertyWrapper");

    /**
     * Shared instance for symbols with no attributes and no specifiers. Every query answers false,
     * null or an empty result.
     */
    SwiftAttributesInfo EMPTY = new SwiftAttributesInfo() {
        @Override
        public boolean hasDeclarationSpecifier(SwiftDeclarationSpecifiers declarationSpecifier) {
            return false;
        }

        @NotNull
        @Override
        public EnumSet<SwiftDeclarationSpecifiers> getDeclarationsSpecifiers() {
            // A new EnumSet is built on each call, so a caller that changes the returned set does
            // not affect later calls.
            return EnumSet.noneOf(SwiftDeclarationSpecifiers.class);
        }

        @NotNull
        @Override
        public Collection<SwiftSymbolAttribute> getAttributes() {
            return Collections.emptyList();
        }

        @Nullable
        @Override
        public <T extends SwiftSymbolAttribute> T getAttribute(@NotNull AttributeType<T> attribute) {
            return null;
        }

        @Override
        public boolean hasAttribute(@NotNull AttributeType<?> attribute) {
            return false;
        }

        @NotNull
        @Override
        public <T extends SwiftSymbolAttribute> SwiftAttributesInfo stripAttribute(@NotNull AttributeType<T> attribute) {
            // There is nothing to remove, so the same shared instance comes back.
            return this;
        }

        @NotNull
        @Override
        public SwiftAttributesInfo addAttribute(@NotNull SwiftSymbolAttribute attribute) {
            // The result holds exactly the given attribute and an empty specifier set, so later
            // adds and strips go through the implementation class and not through EMPTY.
            return SwiftAttributesInfoImpl.create(Collections.singleton(attribute), EnumSet.noneOf(SwiftDeclarationSpecifiers.class));
        }

        @Override
        public String toString() {
            return "EMPTY";
        }
    };

    boolean hasDeclarationSpecifier(SwiftDeclarationSpecifiers declarationSpecifier);

    @NotNull
    EnumSet<SwiftDeclarationSpecifiers> getDeclarationsSpecifiers();

    /**
     * CLASS is checked before STATIC, so a set holding both specifiers yields Staticness.CLASS. A
     * set holding only STATIC yields STATIC, and a set holding neither yields NOT_STATIC.
     */
    default SwiftCanBeStatic.Staticness getStaticness() {
        if (hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CLASS)) {
            return SwiftCanBeStatic.Staticness.CLASS;
        }
        if (hasDeclarationSpecifier(SwiftDeclarationSpecifiers.STATIC)) {
            return SwiftCanBeStatic.Staticness.STATIC;
        }
        return SwiftCanBeStatic.Staticness.NOT_STATIC;
    }

    @NotNull
    Collection<SwiftSymbolAttribute> getAttributes();

    @Nullable
    <T extends SwiftSymbolAttribute> T getAttribute(@NotNull AttributeType<T> attribute);

    boolean hasAttribute(@NotNull AttributeType<?> attribute);

    /**
     * Returns an info object and does not change the receiver in place; EMPTY returns itself.
     */
    @NotNull
    <T extends SwiftSymbolAttribute> SwiftAttributesInfo stripAttribute(@NotNull AttributeType<T> attribute);

    @NotNull
    SwiftAttributesInfo addAttribute(@NotNull SwiftSymbolAttribute attribute);
}
