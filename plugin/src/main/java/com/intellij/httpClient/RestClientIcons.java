/*
 * Holds the file-type icon for HTTP request files, loaded through IconLoader from the class's
 * resources; the class is not instantiable.
 */
package com.intellij.httpClient;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icons of the plug-in.
 */
public final class RestClientIcons {
  private RestClientIcons() { }

  public static final Icon Http_requests_filetype = IconLoader.getIcon("/icons/http_requests_filetype.svg", RestClientIcons.class);
}
