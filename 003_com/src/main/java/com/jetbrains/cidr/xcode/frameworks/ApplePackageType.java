package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.plist.Plist;
import org.jetbrains.annotations.NotNull;

/** A package type of a platform's specifications (a PackageType entry of an .xcspec): what a product is packed as. */
public class ApplePackageType {
  @NotNull private final ApplePlatform myPlatform;
  @NotNull private final String myId;
  @NotNull private final String myName;

  ApplePackageType(@NotNull Plist plist, @NotNull ApplePlatform platform) {
    myPlatform = platform;
    myId = plist.getNotNullString("Identifier");
    myName = plist.getString("Name", myId);
  }

  @NotNull
  public String getId() {
    return myId;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName + " (" + myPlatform.getName() + ")";
  }
}
