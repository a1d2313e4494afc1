// Stand-in for the C-family engine: a C-family type; a visitor walks its kinds.
package com.jetbrains.cidr.lang.types;

import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor;

public abstract class OCType implements OCTypeArgument {
  public abstract <T> T accept(OCTypeVisitor<T> visitor);

  /** The type as C-family code spells it; a type that has no spelling of its own gives its kind. */
  public String getName() {
    return getClass().getSimpleName();
  }

  /** The type's fully qualified spelling; a type outside any namespace spells it as its name. */
  public String getCanonicalName() {
    return getName();
  }

  /** The project a type that resolves lazily belongs to; plain types belong to none. */
  public com.intellij.openapi.project.Project getProject() {
    return null;
  }

  /** The type resolved in a file. */
  public OCType resolve(com.intellij.psi.PsiFile file) {
    return resolve(new OCResolveContext(file));
  }

  /** The type resolved in the file equals the other (already resolved) type, or is written the same. */
  public boolean equalsAfterResolving(OCType other, com.jetbrains.cidr.lang.psi.OCFile file) {
    OCType self = resolve(file);
    return other != null && (self.equals(other, new OCResolveContext(file)) || java.util.Objects.equals(self.getName(), other.getName()));
  }

  /** The type with typedefs and deferred parts resolved; a plain type is already resolved. */
  public OCType resolve(OCResolveContext context) {
    return this;
  }

  /** The nullability written on the type (Objective-C pointers); unspecified by default. */
  public OCNullability getNullability() {
    return OCNullability.UNSPECIFIED;
  }

  /** Const-qualified (const T); plain types carry no qualifiers. */
  public boolean isConst() {
    return false;
  }

  /** A pointer type (an object pointer, id or C pointer). */
  public boolean isPointer() {
    return false;
  }

  /** A pointer to the Objective-C id type (id, id<P>). */
  public boolean isPointerToID() {
    return false;
  }

  /** The typedef name the type was written with, or null when it was written as itself. */
  public String getAliasName() {
    return null;
  }

  public boolean isVoid() {
    return false;
  }

  /** Equal, and spelled with the same name (a typedef is not its target here). */
  public boolean equalsWithAliasName(OCType other, OCResolveContext context) {
    return equals(other, context) && other != null && java.util.Objects.equals(getName(), other.getName());
  }

  /** The type without const/volatile; plain types carry none. */
  public OCType cloneWithoutCVQualifiers(com.intellij.openapi.project.Project project) {
    return this;
  }

  /** Whether a value of the other type can be used where this type is expected: here, the same resolved type or name. */
  public boolean isCompatible(OCType other, OCResolveContext context) {
    if (other == null) return false;
    OCType self = resolve(context), that = other.resolve(context);
    return self.equals(that, context) || java.util.Objects.equals(self.getName(), that.getName());
  }

  public boolean equals(OCType other, OCResolveContext context) {
    return equals(other);
  }

  /** The text of the type's default value (`0`; `NULL` for a pointer), compared against to make a truth value. */
  public String getDefaultValue(com.intellij.psi.PsiElement context) {
    return isPointer() ? "NULL" : "0";
  }

  /** The type with a `const` qualifier. */
  public OCType cloneWithConstModifier() {
    OCType base = this;
    return new OCType() {
      @Override
      public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
        return base.accept(visitor);
      }

      @Override
      public String getName() {
        return "const " + base.getName();
      }

      @Override
      public boolean isConst() {
        return true;
      }
    };
  }

  /** The type's name as spelled at that place (the host has no imports or typedefs to shorten it by). */
  public String getBestNameInContext(com.intellij.psi.PsiElement context) {
    return getName();
  }

  @Override
  public String toString() {
    return getName();
  }

  /** A pointer to a string object (NSString *). */
  public boolean isPointerToString() {
    return false;
  }

  /** The size of a value of the type in bytes, -1 when not known. */
  public int getSizeInBytes(com.intellij.psi.PsiFile file, com.jetbrains.cidr.lang.preprocessor.OCInclusionContext headerContext,
                            com.intellij.openapi.project.Project project) {
    return -1;
  }

  public int getSizeInBytes(com.intellij.psi.PsiFile file) {
    return getSizeInBytes(file, null, file != null ? file.getProject() : null);
  }

  /** A C++ class or struct (not a C struct, union or enum). */
  public boolean isCppStructType() {
    return false;
  }

  /** The type a value of it most likely has (this type itself here). */
  public OCType getGuessedType() {
    return this;
  }

  /** The type's name at the place, as written (the given text) where it is written. */
  public String getBestNameInContext(com.intellij.psi.PsiElement context, String written) {
    return written != null && !written.isEmpty() ? written : getBestNameInContext(context);
  }

  /** How well one type takes a value of another. */
  public enum TypeCheckState {
    OK, WARNING, ERROR
  }

  /** The outcome of a type check. */
  public static class TypeCheckResult {
    private final TypeCheckState myState;

    public TypeCheckResult(TypeCheckState state) {
      myState = state;
    }

    public TypeCheckState getState() {
      return myState;
    }
  }
}
