// Stand-in for the C-family engine: a dotted name, as Module.Type.member.
package com.jetbrains.cidr.lang.qualifiedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class QualifiedName {
  private static final ConcurrentHashMap<String, QualifiedName> INTERNED = new ConcurrentHashMap<>();

  private final QualifiedName myQualifier;
  private final String myName;

  public QualifiedName(QualifiedName qualifier, String name) {
    myQualifier = qualifier;
    myName = name;
  }

  /** A one-part name, shared. */
  public static QualifiedName interned(String name) {
    return INTERNED.computeIfAbsent("\0" + name, k -> new QualifiedName(null, name));
  }

  /** A name parsed from its dotted text, e.g. "PackageDescription.Target". */
  public static QualifiedName asQualifiedName(String dotted) {
    QualifiedName result = null;
    for (String part : dotted.split("\\.")) result = new QualifiedName(result, part);
    return result;
  }

  public static QualifiedName asInternedQualifiedName(String dotted) {
    return INTERNED.computeIfAbsent(dotted, QualifiedName::asQualifiedName);
  }

  public QualifiedName getQualifier() {
    return myQualifier;
  }

  public String getName() {
    return myName;
  }

  public List<String> getParts() {
    List<String> parts = new ArrayList<>();
    for (QualifiedName q = this; q != null; q = q.myQualifier) parts.add(q.myName);
    Collections.reverse(parts);
    return parts;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof QualifiedName)) return false;
    QualifiedName other = (QualifiedName)o;
    return myName.equals(other.myName) && Objects.equals(myQualifier, other.myQualifier);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myQualifier, myName);
  }

  @Override
  public String toString() {
    return myQualifier == null ? myName : myQualifier + "." + myName;
  }
}
