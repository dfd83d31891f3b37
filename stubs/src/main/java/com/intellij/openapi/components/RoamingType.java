// Stand-in for the host IDE API: whether a stored state is synced between machines.
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, PER_OS, DISABLED }
