// Stand-in for the host IDE API: the options pane of an inspection: controls, each bound by an id to one option of the
// inspection (read and written through its OptionController). The project's inspection profile (host.InspectionProfile)
// keeps the values of the bound options.
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public record OptPane(@NotNull List<Control> components) {
  public static final OptPane EMPTY = new OptPane(List.of());

  /** A control bound to the option [bindId], with the controls nested under it. */
  public record Control(@NotNull String bindId, @NotNull String label, @NotNull List<Control> children) {
  }

  public static @NotNull OptPane pane(Control @NotNull ... components) {
    return new OptPane(List.of(components));
  }

  public static @NotNull Control checkbox(@NotNull String bindId, @NotNull String label, Control @NotNull ... children) {
    return new Control(bindId, label, List.of(children));
  }

  public static @NotNull Control stringList(@NotNull String bindId, @NotNull String label) {
    return new Control(bindId, label, List.of());
  }

  /** The ids of all controls, nested ones included. */
  public @NotNull List<String> allBindIds() {
    List<String> ids = new ArrayList<>();
    List<Control> controls = new ArrayList<>(components);
    while (!controls.isEmpty()) {
      Control control = controls.remove(0);
      ids.add(control.bindId());
      controls.addAll(control.children());
    }
    return ids;
  }
}
