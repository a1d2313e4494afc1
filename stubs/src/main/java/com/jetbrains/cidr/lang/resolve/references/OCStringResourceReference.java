// Stand-in for the C-family engine: a reference to a localized string (a key in a strings table).
package com.jetbrains.cidr.lang.resolve.references;

import java.util.Objects;

public class OCStringResourceReference {
  public static final String DEFAULT_TABLE = "Localizable";

  private final String myKey;
  private final String myTable;

  public OCStringResourceReference(String key, String table) {
    myKey = key;
    myTable = table;
  }

  public String getKey() {
    return myKey;
  }

  /** The table name (the .strings file without extension); the default table when none was given. */
  public String getTable() {
    return myTable != null ? myTable : DEFAULT_TABLE;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCStringResourceReference && Objects.equals(((OCStringResourceReference)o).myKey, myKey) &&
           Objects.equals(((OCStringResourceReference)o).getTable(), getTable());
  }

  @Override
  public int hashCode() {
    return Objects.hash(myKey, getTable());
  }

  @Override
  public String toString() {
    return getTable() + ":" + myKey;
  }
}
