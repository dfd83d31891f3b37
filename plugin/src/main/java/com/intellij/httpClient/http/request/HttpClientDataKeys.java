package com.intellij.httpClient.http.request;

import com.intellij.openapi.actionSystem.DataKey;

import javax.swing.JComponent;
import java.util.function.Consumer;

/**
 * Data the plug-in's actions hand each other: what a new environment file starts with and who hears the environment
 * name chosen in it, and the examples and add-request links of the toolbar above a request file.
 */
public final class HttpClientDataKeys {
  public static final DataKey<String> ENV_VARIABLE_DEFAULT_NAME = DataKey.create("HttpClient.EnvVariableDefaultName");
  public static final DataKey<String> ENV_DEFAULT_NAME = DataKey.create("HttpClient.EnvDefaultName");
  public static final DataKey<Consumer<String>> ENV_NAME_CHOSEN_LISTENER = DataKey.create("HttpClient.EnvNameChosenListener");
  public static final DataKey<JComponent> EXAMPLES_TOOLBAR_HYPERLINK_LABEL = DataKey.create("HttpClient.ExamplesToolbarHyperlinkLabel");
  public static final DataKey<JComponent> ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL = DataKey.create("HttpClient.AddRequestToolbarHyperlinkLabel");

  private HttpClientDataKeys() { }
}
