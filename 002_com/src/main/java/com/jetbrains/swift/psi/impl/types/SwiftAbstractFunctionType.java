/*
 * Supplies the shared behaviour of Swift function types on top of accessors that subclasses
 * provide: the domain (parameter side), the image (result), the throws flag, the attributes and
 * two autoclosure flags. Assignability, equality, hashing, presentation and substitution are all
 * built from those accessors, and a substituted copy is always a new SwiftFunctionTypeImpl.
 */
package com.jetbrains.swift.psi.impl.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftAbstractFunctionType implements SwiftFunctionType {

  @Override
  public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
    return visitor.visitFunctionType(this);
  }

  @NotNull
  @Override
  public SwiftType resolveType() {
    // A function type is already its own resolved form, and equals relies on this when it resolves
    // the other side before comparing structurally.
    return this;
  }

  @Override
  public boolean isAssignableFrom(@NotNull SwiftType type, @Nullable PsiElement context) {
    type = SwiftTypeUtil.normalize(type);
    if (type instanceof SwiftSoftType) {
      return true;
    }
    // A Swift 2 autoclosure is checked only against its image, so a plain value of the result type
    // fits and no function-type comparison follows.
    if (isSwift2Autoclosure()) {
      return getImage().isAssignableFrom(type, context);
    }
    // Other autoclosures first accept a value that matches the image, then fall through to the
    // function-type rule below.
    if (isAutoclosure() && getImage().isAssignableFrom(type, context)) {
      return true;
    }

    if (!(type instanceof SwiftFunctionType)) {
      return false;
    }

    SwiftFunctionType fType = (SwiftFunctionType) type;
    // Parameters are checked in reverse, since the source's domain must accept this domain, and
    // results are checked forward. A throwing target accepts a non-throwing source but not the
    // reverse, and an autoclosure target needs an autoclosure source.
    return fType.getDomain().isAssignableFrom(getDomain(), context) &&
           getImage().isAssignableFrom(fType.getImage(), context) &&
           (isThrows() || !fType.isThrows()) &&
           (!isAutoclosure() || fType.isAutoclosure());
  }

  @NotNull
  @Override
  public String getPresentation(@NotNull SwiftTypePresentationKind kind) {
    final StringBuilder buffer = new StringBuilder();
    // The text is built as the attribute text, then the domain text, then an optional " throws",
    // then " -> " and the image text.
    buffer.append(getAttributes().getAttributePresentation(kind));
    SwiftFunctionDomainType domain = getDomain();
    buffer.append(domain.getPresentation(kind));
    if (isThrows()) {
      buffer.append(" throws");
    }
    buffer.append(" -> ");
    SwiftType image = getImage();
    buffer.append(image.getPresentation(kind));

    return buffer.toString();
  }

  @NotNull
  @Override
  public SwiftFunctionType substitute(SwiftFunctionDomainType domain, SwiftType image) {
    // The constructor takes no Swift 2 autoclosure flag, so it is reapplied afterwards to keep the
    // copy equal to this type in that respect.
    SwiftFunctionTypeImpl type = new SwiftFunctionTypeImpl(domain, image, isThrows(), getAttributes());
    if (isSwift2Autoclosure()) type.forceSwift2Autoclosure();
    return type;
  }

  @Override
  public int hashCode() {
    // The Swift 2 autoclosure flag is left out of the hash; equals still checks it, so equal types
    // still hash alike.
    int result = getDomain().hashCode();
    result = 31 * result + getImage().hashCode();
    result = 31 * result + (isThrows() ? 1 : 0);
    result = 31 * result + getAttributes().hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;

    if (!(obj instanceof SwiftType)) return false;

    final SwiftType otherType = ((SwiftType)obj).resolveType();

    return otherType instanceof SwiftFunctionType &&
           ((SwiftFunctionType)otherType).isThrows() == isThrows() &&
           ((SwiftFunctionType)otherType).getAttributes().equals(getAttributes()) &&
           ((SwiftFunctionType)otherType).isSwift2Autoclosure() == isSwift2Autoclosure() &&
           ((SwiftFunctionType)otherType).getImage().equals(getImage()) &&
           ((SwiftFunctionType)otherType).getDomain().equals(getDomain());
  }
}
