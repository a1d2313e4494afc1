// Stand-in for the C-family engine: a name of C-family code, possibly qualified with namespaces (A::B::c).
package com.jetbrains.cidr.lang.symbols;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class OCQualifiedName {
  private final OCQualifiedName myQualifier;
  private final String myName;

  public OCQualifiedName(OCQualifiedName qualifier, String name) {
    myQualifier = qualifier;
    myName = name;
  }

  /** An unqualified name (the stand-in shares no instances). */
  public static OCQualifiedName interned(String name) {
    return with(name);
  }

  /** An unqualified name. */
  public static OCQualifiedName with(String name) {
    return new OCQualifiedName(null, name);
  }

  public static OCQualifiedName with(OCQualifiedName qualifier, String name) {
    return new OCQualifiedName(qualifier, name);
  }

  /** Parsed from A::B::c. */
  public static OCQualifiedName parse(String text) {
    OCQualifiedName result = null;
    for (String part : text.split("::")) result = new OCQualifiedName(result, part);
    return result;
  }

  /** The qualifier of top-level names. */
  public static final OCQualifiedName GLOBAL = new OCQualifiedName(null, "");

  /** The name without template arguments (A<int>::B<T> is A::B). */
  public OCQualifiedName dropArguments() {
    OCQualifiedName qualifier = myQualifier != null ? myQualifier.dropArguments() : null;
    int lt = myName != null ? myName.indexOf('<') : -1;
    return qualifier == myQualifier && lt < 0 ? this : new OCQualifiedName(qualifier, lt < 0 ? myName : myName.substring(0, lt));
  }

  public OCQualifiedName getQualifier() {
    return myQualifier;
  }

  public String getName() {
    return myName;
  }

  /** The name with its qualifier, as A::B::c. */
  public String getNameWithParent() {
    return toString();
  }

  public List<String> getParts() {
    List<String> parts = new ArrayList<>();
    for (OCQualifiedName q = this; q != null; q = q.myQualifier) parts.add(q.myName);
    Collections.reverse(parts);
    return parts;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCQualifiedName && Objects.equals(((OCQualifiedName)o).myName, myName) &&
           Objects.equals(((OCQualifiedName)o).myQualifier, myQualifier);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myQualifier, myName);
  }

  @Override
  public String toString() {
    return myQualifier == null ? myName : myQualifier + "::" + myName;
  }
}
