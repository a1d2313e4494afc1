// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.util.events;

public class CidrEventSpan {
}
