/*
 * Returns a copy of a registrar's component list in which each named component's factory records a
 * trace section, labelled with that name, while it creates its instance; unnamed components pass
 * through as they are.
 */
package app.firebase;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.Component;
import components.RegistrarProcessor;

public class TracingComponentProcessor implements RegistrarProcessor {

  @Override
  public List processRegistrar(ComponentRegistrar componentRegistrar) {
    List result = new ArrayList<>();
    for (Component component : (List<Component>) componentRegistrar.getComponents()) {
      final String name = component.getName();
      if (name != null) {
        final Component original = component;
        // Wraps the factory so that creating a named component is traced
        component = original.withFactory(container -> {
          try {
            TraceHelper.beginTrace(name);
            return original.getFactory().create(container);
          } finally {
            TraceHelper.endTrace();
          }
        });
      }
      result.add(component);
    }
    return result;
  }
}
