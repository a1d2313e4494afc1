/*
 * Describes a reference from Swift code to a type symbol, exposing its optional qualifier,
 * explicit generic arguments, member context and a classification of where in the syntax it
 * appears. The nested Place enum holds that classification. It computes a Place either from a PSI
 * holder or from any node plus a flyweight tree structure, and both paths end in
 * SwiftTypeReferenceImpl.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.lang.NodeStructure;
import com.intellij.psi.impl.source.tree.ASTStructure;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.lang.symbols.AstNamedNodeStructure;
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProjectAndVirtualFileOwner;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTypeReference extends SwiftReference<SwiftSymbol>, SwiftProjectAndVirtualFileOwner {
    @Nullable
    SwiftTypeReference getQualifier();

    @NotNull
    List<SwiftType> getExplicitGenericArguments();

    boolean hasExplicitGenerics();

    @Nullable
    SwiftMemberSymbol getMemberContext();

    @NotNull
    Place getPlaceInfo();

    enum Place {
        inTypeInheritanceClause,
        inGenericInheritanceClause,
        inGenericRequirementClause,
        inExtensionRequirementClause,
        inExtensionBaseReference,
        inFunctionReturnTypeTopLevel,
        inFunctionReturnTypeNested,
        attribute,
        inAnotherPlace;

        @NotNull
        public static Place getPlace(@NotNull SwiftTypeReferenceHolder<?> ref) {
            // Wraps the AST of the whole containing file so the generic overload sees the
            // reference's node within its file's tree.
            return getPlace(ref.getNode(),
                            new ASTStructure(ref.getContainingFile().getNode()),
                            AstNamedNodeStructure.INSTANCE);
        }

        @NotNull
        public static <T> Place getPlace(@NotNull T node,
                                         @NotNull FlyweightCapableTreeStructure<T> structure,
                                         @NotNull NodeStructure<T> nodeStructure) {
            return SwiftTypeReferenceImpl.getPlace(node, structure, nodeStructure);
        }

        /**
         * True only for inFunctionReturnTypeNested and inAnotherPlace. Every other place,
         * including a top-level return type and an attribute, yields false.
         */
        public boolean isParameterSelfPosition() {
            return this == inFunctionReturnTypeNested || this == inAnotherPlace;
        }
    }
}
