// Stand-in for the C-family engine: the list of protocols an Objective-C class or protocol adopts.
package com.jetbrains.cidr.lang.psi;

import java.util.List;

public interface OCProtocolList extends OCElement {
  List<OCReferenceElement> getProtocols();
}
