// Stand-in for the C-family engine: a dotted name, as Module.Type.member.
package com.jetbrains.cidr.lang.qualifiedName;

import java.util.Objects;

public class QualifiedName {
  private final QualifiedName myQualifier;
  private final String myName;

  public QualifiedName(QualifiedName qualifier, String name) {
    myQualifier = qualifier;
    myName = name;
  }

  public QualifiedName getQualifier() {
    return myQualifier;
  }

  public String getName() {
    return myName;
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
