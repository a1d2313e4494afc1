// Stand-in for the IDE platform: shows and updates the parameter info of calls of a language.
package com.intellij.lang.parameterInfo;

public interface ParameterInfoHandler<ParameterOwner, ParameterType> {
  ParameterOwner findElementForParameterInfo(CreateParameterInfoContext context);

  void showParameterInfo(ParameterOwner element, CreateParameterInfoContext context);

  ParameterOwner findElementForUpdatingParameterInfo(UpdateParameterInfoContext context);

  void updateParameterInfo(ParameterOwner parameterOwner, UpdateParameterInfoContext context);

  void updateUI(ParameterType p, ParameterInfoUIContext context);

  default boolean couldShowInLookup() {
    return false;
  }

  default Object[] getParametersForLookup(com.intellij.codeInsight.lookup.LookupElement item, ParameterInfoContext context) {
    return null;
  }

}
