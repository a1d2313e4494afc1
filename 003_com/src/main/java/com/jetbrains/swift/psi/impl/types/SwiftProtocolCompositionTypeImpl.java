/*
 * Represents a composition of protocol class types. resolveType resolves each member and builds a
 * new composition only when some member resolves to a different class type. simplify uses
 * filterProtocols to drop duplicates and members implied by others, and collapses the result to
 * ANY, a single protocol, a smaller composition, or this. equals and hashCode first resolve the
 * composition and delegate to the resolved type when it differs. Otherwise they compare the
 * protocols without regard to order.
 */
package com.jetbrains.swift.psi.impl.types;

import com.intellij.util.CommonProcessors;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SwiftProtocolCompositionTypeImpl extends SwiftTypeObjectBase implements SwiftProtocolCompositionType {
  @NotNull
  private List<SwiftClassType> myProtocols;

  /**
   * Package-private; the assertion requires at least two protocols. The list is stored as given,
   * and getProtocols exposes it only as a read-only view.
   */
  SwiftProtocolCompositionTypeImpl(@NotNull final List<SwiftClassType> protocols) {
    myProtocols = protocols;
    assert protocols.size() > 1;
  }

  @Deprecated
  public SwiftProtocolCompositionTypeImpl() {
  }

  @Override
  @NotNull
  public List<SwiftClassType> getProtocols() {
    return Collections.unmodifiableList(myProtocols);
  }

  @Override
  public <T> T accept(@NotNull final SwiftTypeVisitor<T> visitor) {
    return visitor.visitProtocolCompositionType(this);
  }

  @Override
  @NotNull
  public SwiftType resolveType() {
    boolean isModified = false;
    List<SwiftClassType> components = new ArrayList<>(myProtocols.size());
    for(SwiftClassType component: myProtocols) {
      SwiftType resolved = component.resolveType();
      // A member that resolves to a non-class type, or to the same instance, is kept unchanged so
      // that the list holds only class types.
      if (resolved instanceof SwiftClassType && resolved != component) {
        components.add((SwiftClassType)resolved);
        isModified = true;
      }
      else {
        components.add(component);
      }
    }
    // Returning this when nothing changed lets equals and hashCode detect an already resolved
    // composition by identity.
    return isModified ? new SwiftProtocolCompositionTypeImpl(components) : this;
  }

  @Override
  @NotNull
  public SwiftType simplify(@NotNull final SwiftContext context) {
    List<SwiftClassType> filteredProtocols = filterProtocols(context);
    SwiftType result;
    // Empty when processClassTypes collected no class types; an empty composition is treated as
    // Any.
    if (filteredProtocols.isEmpty()) {
      return ANY;
    }
    else if (filteredProtocols.size() == 1) {
      result = filteredProtocols.get(0);
    }
    else if (filteredProtocols.size() != myProtocols.size()) {
      return new SwiftProtocolCompositionTypeImpl(filteredProtocols);
    }
    else {
      result = this;
    }
    return result;
  }

  @NotNull
  private List<SwiftClassType> filterProtocols(@NotNull SwiftContext context) {
    // The LinkedHashSet drops duplicates while keeping first-seen order, and that order fixes the
    // sequence in which the loop below compares members.
    LinkedHashSet<SwiftClassType> duplicateLess = new LinkedHashSet<>();
    final CommonProcessors.CollectProcessor<SwiftClassType> processor = new CommonProcessors.CollectProcessor<>(duplicateLess);
    SwiftTypeUtil.processClassTypes(myProtocols, processor);
    List<SwiftClassType> result = new ArrayList<>();
    if (!duplicateLess.isEmpty()) {
      Iterator<SwiftClassType> setIterator = duplicateLess.iterator();
      result.add(setIterator.next());
      // For each further protocol, kept entries that are assignable from it (its supertypes) are
      // removed. If it is itself assignable from a kept entry, it is skipped. Example: with [A, B]
      // where B refines A, A is removed and the result is [B]. With [B, A], A is assignable from
      // B, so A is skipped and the result is again [B].
      nextExists:
      while (setIterator.hasNext()) {
        SwiftClassType next = setIterator.next();
        for (Iterator<SwiftClassType> resultIterator = result.iterator(); resultIterator.hasNext(); ) {
          SwiftClassType cur = resultIterator.next();
          if (cur.isAssignableFrom(next, context)) {
            resultIterator.remove();
          }
          if (next.isAssignableFrom(cur, context)) {
            continue nextExists;
          }
        }
        result.add(next);
      }
    }
    return result;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof SwiftType)) return false;
    // Resolving first means an unresolved composition is compared through its resolved form.
    SwiftType thisResolved = resolveType();
    if (thisResolved != this) {
      return thisResolved.equals(o);
    }
    final SwiftProtocolCompositionType otherType = SwiftTypeUtilKt.asProtocolCompositionType((SwiftType)o);
    if (otherType == null) return false;
    if (thisResolved == otherType) return true;
    List<SwiftClassType> myProtocols = getProtocols();
    List<SwiftClassType> otherProtocols = otherType.getProtocols();
    if (myProtocols.size() != otherProtocols.size()) return false;
    // The sizes are equal, so an empty difference means the same members in any order. For
    // example, [P, Q] equals [Q, P].
    final Set<SwiftClassType> set = new HashSet<>(myProtocols);
    set.removeAll(otherProtocols);
    return set.isEmpty();
  }

  @Override
  public int hashCode() {
    SwiftType thisResolved = resolveType();
    if (thisResolved != this) {
      return thisResolved.hashCode();
    }
    // Adding the member hashes makes the result independent of order, matching the
    // order-insensitive equals.
    int result = 0;
    for(SwiftClassType protocol: myProtocols) {
      result += protocol.hashCode();

    }
    return result;
  }

}
