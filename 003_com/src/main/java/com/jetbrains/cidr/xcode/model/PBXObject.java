package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One object of a {@code project.pbxproj}: its attributes as read (strings, lists, dictionaries), its id and its
 * kind ({@code isa}). An attribute that names another object holds that object's id as a string; the
 * {@code resolve*} methods look it up in the project file. Objects are equal only to themselves.
 */
public class PBXObject extends Dictionary implements UserDataHolder {
  public static final String ISA = "isa";
  public static final java.util.Comparator<PBXObject> ID_COMPARATOR = java.util.Comparator.comparing(PBXObject::getId, PbxId.COMPARATOR);

  @NotNull private final PBXProjectFile myFile;
  @Nullable private PbxId myId;
  private final UserDataHolderBase myUserData = new UserDataHolderBase();

  public PBXObject(@NotNull PBXProjectFile file) {
    myFile = file;
  }

  /** Values computed from this object and kept with it (lazy keys of the model: raw build settings, icons). */
  @Override
  public <T> @Nullable T getUserData(@NotNull Key<T> key) {
    return myUserData.getUserData(key);
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    myUserData.putUserData(key, value);
  }

  @NotNull
  public PBXProjectFile getFile() {
    return myFile;
  }

  @Nullable
  public PbxId getId() {
    return myId;
  }

  public void setId(@Nullable PbxId id) {
    myId = id;
  }

  /** The object's kind, the value of {@code isa}, e.g. {@code PBXNativeTarget}. */
  @NotNull
  public String getKind() {
    String kind = getKind(this);
    return kind == null ? getClass().getSimpleName() : kind;
  }

  @Nullable
  public static String getKind(@NotNull Map<String, ?> attributes) {
    Object isa = attributes.get(ISA);
    return isa instanceof String ? (String)isa : null;
  }

  /** The comment Xcode writes after the object's id, e.g. the file name of a file reference; null for none. */
  @Nullable
  public String getComment() {
    return null;
  }

  @NotNull
  public <T> T getNotNullAttribute(@NotNull String key, @NotNull Class<T> aClass) {
    T value = getAttribute(key, aClass);
    if (value == null) throw new IllegalStateException(getKind() + " " + myId + " has no " + key);
    return value;
  }

  /** The object an attribute names by id, when it is of the given class. */
  @Nullable
  public <T> T resolveAttribute(@NotNull String key, @NotNull Class<T> aClass) {
    Object value = get(key);
    PBXObject object = value instanceof String ? myFile.findById(PbxId.fromString((String)value)) : null;
    return aClass.isInstance(object) ? aClass.cast(object) : null;
  }

  @NotNull
  public <T> T resolveNotNullAttribute(@NotNull String key, @NotNull Class<T> aClass) {
    T value = resolveAttribute(key, aClass);
    if (value == null) throw new IllegalStateException(getKind() + " " + myId + ": " + key + " names no " + aClass.getSimpleName());
    return value;
  }

  /** The objects a list attribute names by id that are of the given class, in order; unknown ids are skipped. */
  @NotNull
  public <T> List<T> resolveAttributeList(@NotNull String key, @NotNull Class<T> aClass) {
    Object value = get(key);
    if (!(value instanceof List)) return Collections.emptyList();
    List<T> result = new ArrayList<>();
    for (Object each : (List<?>)value) {
      PBXObject object = each instanceof String ? myFile.findById(PbxId.fromString((String)each)) : null;
      if (aClass.isInstance(object)) result.add(aClass.cast(object));
    }
    return Collections.unmodifiableList(result);
  }

  /** Appends a value (for objects: their id) to a list attribute, creating the list when missing. */
  public void addToAttributeList(@NotNull String key, @NotNull Object value) {
    getOrCreateList(key).add(value instanceof PBXObject ? idOf((PBXObject)value) : value);
  }

  /** Removes a value (for objects: their id) from a list attribute; true when it was there. */
  public boolean removeFromAttributeList(@NotNull String key, @NotNull Object value) {
    Object list = get(key);
    if (!(list instanceof List)) return false;
    @SuppressWarnings("unchecked") List<Object> values = (List<Object>)list;
    return values.remove(value instanceof PBXObject ? idOf((PBXObject)value) : value);
  }

  @NotNull
  protected List<Object> getOrCreateList(@NotNull String key) {
    Object list = get(key);
    if (list instanceof ArrayList) {
      @SuppressWarnings("unchecked") List<Object> values = (List<Object>)list;
      return values;
    }
    List<Object> values = new ArrayList<>();
    if (list instanceof List) values.addAll((List<?>)list);
    put(key, values);
    return values;
  }

  /** Sets an attribute to name another object (its id). */
  public void setReference(@NotNull String key, @Nullable PBXObject object) {
    setAttribute(key, object == null ? null : idOf(object));
  }

  @NotNull
  private static String idOf(@NotNull PBXObject object) {
    PbxId id = object.getId();
    if (id == null) throw new IllegalStateException("Object without an id: " + object.getKind());
    return id.asString();
  }

  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitObject(this);
  }

  @Override
  public boolean equals(Object o) {
    return this == o;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }

  @NotNull
  public String getDebugString() {
    return toString() + " " + super.toString();
  }

  @Override
  public String toString() {
    String comment = getComment();
    return getKind() + " " + myId + (comment == null ? "" : " (" + comment + ")");
  }
}
