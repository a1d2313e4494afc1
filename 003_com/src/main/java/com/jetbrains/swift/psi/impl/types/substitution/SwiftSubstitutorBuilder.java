package com.jetbrains.swift.psi.impl.types.substitution;

import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The SwiftSubstitutorBuilder is used to create a SwiftSubstitutor from collected substitutions.
 */
public interface SwiftSubstitutorBuilder {
  /**
   * Outcome of adding a substitution. It lets callers tell a rejected substitution apart from one
   * that left the pool as it was.
   */
  enum Result {
    updated,
    failed,
    nothingChanged
  }

  /**
   * Save the substitution to the pool of known substitutions. Later, this pool will be used to create the resulting substitutor. The
   * substitution is the <code>T := U</code>.
   *
   * @param parameter           the <code>T</code> in substitution above.
   * @param substitutedType     the <code>U</code> in substitution above.
   * @param parameterVariance   the variance of the substitution.
   * @param descriptionProvider the context of the substitution.
   * @return the result of adding the substitution.
   */
  @NotNull
  Result addSubstitution(@NotNull SwiftGenericSymbol parameter,
                         @NotNull SwiftType substitutedType,
                         @NotNull SwiftCovariance parameterVariance,
                         @NotNull SwiftContext descriptionProvider);

  /**
   * Adds a substitution for the <code>Self</code> type.
   *
   * @param substitution the type substituted for <code>Self</code>.
   * @param variance     the variance of the substitution.
   * @param debugInfo    the context of the substitution.
   * @return the result of adding the substitution.
   */
  @NotNull
  Result addSelfSubstitution(@NotNull SwiftClassType substitution,
                             @NotNull SwiftCovariance variance,
                             @NotNull SwiftContext debugInfo);


  /**
   * Adds an equation <code>t = u</code> that should be proved using unification.
   *
   * @param t        the left part of the equation
   * @param u        the right part of the equation
   * @param variance the variance relating t and u
   * @param message  the information on why the equation occurs.
   */
  void addEquation(@NotNull SwiftType t,
                   @NotNull SwiftType u,
                   @NotNull SwiftCovariance variance,
                   @NotNull SwiftContext context,
                   @NonNls @NotNull String message);

  @NotNull
  SwiftConversionCostCounter getConversionCostCounter();

  /**
   * The total cost is kept by the counter, and this is only a shortcut to it.
   */
  default long getConversionCost() {
    return getConversionCostCounter().getConversionCost();
  }

  /**
   * Builds a substitutor from every substitution added so far.
   */
  @NotNull
  SwiftSubstitutor buildSubstitutor();

  /**
   * Returns an independent builder, so substitutions can be added without changing this one.
   */
  @NotNull
  SwiftSubstitutorBuilder copy();

  /**
   * Merges this copy's collected state into the given builder.
   */
  void mergeCopyBackInto(@NotNull SwiftSubstitutorBuilder other);
}
