package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An architecture entry of a platform's specs: a real one ({@code arm64}) or a named set of them
 * ({@code Standard}, the value of {@code ARCHS_STANDARD}).
 */
public class AppleArchitecture implements Comparable<AppleArchitecture> {
  /** The ids of the standard architecture sets, most preferred first. */
  public static final String[] PLATFORM_STANDARD_ARCHS_ID = {"Standard", "Standard_Including_64_bit", "Standard64bit"};

  @NotNull private final String myId;
  @Nullable private final String myName;
  @Nullable private final String myArchitectureSetting;
  private final boolean myListInEnum;
  @NotNull private List<String> myRealArchitectures;
  @NotNull private final ApplePlatform myPlatform;

  public AppleArchitecture(@NotNull Plist spec, @NotNull ApplePlatform platform) throws InvalidSpecException {
    myId = spec.getNotNullString("Identifier");
    myName = spec.getString("Name");
    myArchitectureSetting = spec.getString("ArchitectureSetting");
    myListInEnum = spec.getBoolean("ListInEnum", false);
    Object real = spec.get("RealArchitectures");
    List<String> archs = new ArrayList<>();
    if (real instanceof List) {
      for (Object each : (List<?>)real) archs.add(String.valueOf(each));
    }
    else if (real instanceof String) {
      for (String each : ((String)real).trim().split("\\s+")) if (!each.isEmpty()) archs.add(each);
    }
    else {
      archs.add(myId);
    }
    myRealArchitectures = Collections.unmodifiableList(archs);
    myPlatform = platform;
  }

  @NotNull
  public String getId() {
    return myId;
  }

  @NotNull
  public String getName() {
    return myName != null ? myName : myId;
  }

  /** The name as the build settings show it, with the setting it stands for (e.g. "Standard Architectures - $(ARCHS_STANDARD)"). */
  @NotNull
  public String getDisplayableName() {
    return myArchitectureSetting == null ? getName() : getName() + " - $(" + myArchitectureSetting + ")";
  }

  @Nullable
  public String getArchitectureSetting() {
    return myArchitectureSetting;
  }

  public boolean isListInEnum() {
    return myListInEnum;
  }

  /** The real architectures this entry stands for. */
  @NotNull
  public List<String> getRealArchitectures() {
    return myRealArchitectures;
  }

  public void __replaceRealArchitectures(@NotNull List<String> architectures) {
    myRealArchitectures = Collections.unmodifiableList(new ArrayList<>(architectures));
  }

  @NotNull
  public ApplePlatform getPlatform() {
    return myPlatform;
  }

  @Override
  public int compareTo(@NotNull AppleArchitecture o) {
    return myId.compareTo(o.myId);
  }

  @Override
  public String toString() {
    return myId + " " + myRealArchitectures;
  }
}
