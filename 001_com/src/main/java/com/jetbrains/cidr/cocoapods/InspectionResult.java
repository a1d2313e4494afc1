/*
 * Holds the result of inspecting pods. It is either an error message with an optional source kind
 * and value, or a PodsStatus, and the fields of the other case stay null. Callers tell the two
 * cases apart by which of getError and getStatus is non-null.
 */
package com.jetbrains.cidr.cocoapods;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InspectionResult {
  @Nullable private final String error;
  @Nullable private final ErrorSourceType errorSourceType;
  @Nullable private final String errorSourceValue;
  @Nullable private final PodsStatus status;

  public InspectionResult(@NotNull String error, @Nullable String errorSourceType, @Nullable String errorSourceValue) {
    this.error = error;
    // An unknown or null type string maps to a null ErrorSourceType instead of failing.
    this.errorSourceType = ErrorSourceType.byId(errorSourceType);
    this.errorSourceValue = errorSourceValue;
    this.status = null;
  }

  public InspectionResult(@NotNull PodsStatus status) {
    this.error = null;
    this.errorSourceType = null;
    this.errorSourceValue = null;
    this.status = status;
  }

  @Nullable
  public String getError() {
    return error;
  }

  @Nullable
  public PodsStatus getStatus() {
    return status;
  }

  @Nullable
  public ErrorSourceType getErrorSourceType() {
    return errorSourceType;
  }

  @Nullable
  public String getErrorSourceValue() {
    return errorSourceValue;
  }

  public enum ErrorSourceType {
    LINE("line"),
    ILL_FORMED_REQUIREMENT("illformed_requirement");

    @NotNull private final String id;

    ErrorSourceType(@NotNull final String id) {
      this.id = id;
    }

    @Nullable
    public static ErrorSourceType byId(@Nullable final String id) {
      for (ErrorSourceType type : ErrorSourceType.values()) {
        // equals is called on the constant's id, so a null argument just compares false and
        // byId(null) yields null. For example, "illformed_requirement" yields
        // ILL_FORMED_REQUIREMENT.
        if (type.id.equals(id)) {
          return type;
        }
      }
      return null;
    }
  }
}
