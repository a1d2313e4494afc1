/*
 * Root of the Swift type model. Holds shared singleton types, sentinel label strings for soft
 * argument matching, and default assignability and equality checks that delegate to
 * SwiftSubstitutorInferenceHelper with an empty substitutor.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.psi.impl.types.SwiftAnyTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftNilTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftSoftTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftUnknownTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftVoidTypeImpl;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftType extends SwiftTypeObject {

  SwiftType[] EMPTY_ARRAY = new SwiftType[0];

  // when we don't know anything about the type of expression
  SwiftType UNKNOWN = new SwiftUnknownTypeImpl();

  /**
   * Single shared instances held by the interface.
   */
  SwiftVoidType VOID = new SwiftVoidTypeImpl();
  SwiftSoftType SOFT = new SwiftSoftTypeImpl();
  SwiftType NIL = new SwiftNilTypeImpl();
  SwiftProtocolCompositionType ANY = new SwiftAnyTypeImpl();


  /**
   * Angle-bracketed text cannot be a Swift identifier, so these placeholders never collide with
   * real argument labels.
   */
  @NonNls
  String SOFT_LABEL = "<soft_label>";

  @NonNls
  String SOFT_OPERATOR_IMMUTABLE_ARG_LABEL = "<soft_operator_immutable_arg_label>";

  @NonNls
  String SOFT_OPERATOR_MUTABLE_ARG_LABEL = "<soft_operator_mutable_arg_label>";

  @NonNls
  String SOFT_ONLY_TRAILING_CLOSURE_LABEL = "<soft_only_trailing_closure_label>";

  @NonNls
  String SOFT_FIRST_TRAILING_CLOSURE_LABEL = "<soft_first_trailing_closure_label>";


  static boolean isTrailingClosureLabel(@Nullable String labelName) {
    // A null label, or any label other than the two trailing-closure sentinels, returns false.
    return SOFT_ONLY_TRAILING_CLOSURE_LABEL.equals(labelName) || SOFT_FIRST_TRAILING_CLOSURE_LABEL.equals(labelName);
  }

  @NotNull
  SwiftType resolveType();

  default boolean isAssignableFrom(@NotNull SwiftType type, @NotNull SwiftContext context) {
    final SwiftSubstitutorInferenceHelper helper = new SwiftSubstitutorInferenceHelper(context, SwiftCovariance.contravariant);
    // Arguments reach the helper as (type, this), the reverse of equalsInContext, under
    // contravariance, and the check binds no inferred types.
    return helper.checkWithoutInferring(type, this, SwiftSubstitutor.EMPTY);
  }

  /**
   * Checks invariantly whether the other type equals this one in the given context.
   * @param other - what we compare to
   * @param context - context
   * @return true if other equals this
   */
  default boolean equalsInContext(@NotNull SwiftType other, @NotNull SwiftContext context) {
    return new SwiftSubstitutorInferenceHelper(context, SwiftCovariance.invariant).checkWithoutInferring(this, other, SwiftSubstitutor.EMPTY);
  }

  @NotNull
  default SwiftAttributesInfo getAttributes() {
    return SwiftAttributesInfo.EMPTY;
  }

  @Nullable
  default SwiftClassType asSwiftClassType() {
    // Simplifies first, so a type whose simplified form is a class type still qualifies; otherwise
    // returns null.
    final SwiftType simplified = SwiftTypeUtil.simplify(this);
    return simplified instanceof SwiftClassType ? (SwiftClassType)simplified : null;
  }

  @NotNull
  default SwiftType attachAttributes(@NotNull SwiftAttributesInfo attributes) {
    // By default the attributes are dropped and this is returned unchanged; only overriding types
    // keep them.
    return this;
  }

  default boolean isAutoclosure() {
    // With the default empty attributes this is false unless a subtype overrides getAttributes.
    return getAttributes().hasAttribute("autoclosure");
  }
}
