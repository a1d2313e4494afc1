// Stand-in for the IDE platform: the inspection profile of a project (every inspection on).
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.project.Project;

public class InspectionProjectProfileManager {
  private static final InspectionProjectProfileManager INSTANCE = new InspectionProjectProfileManager();
  private final InspectionProfile profile = new InspectionProfile();

  public static InspectionProjectProfileManager getInstance(Project project) {
    return INSTANCE;
  }

  public InspectionProfile getCurrentProfile() {
    return profile;
  }

  public InspectionProfile getInspectionProfile() {
    return profile;
  }
}
