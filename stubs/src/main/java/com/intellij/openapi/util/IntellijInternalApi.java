// Stand-in for the host IDE API: marks API internal to the host.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface IntellijInternalApi {
}
