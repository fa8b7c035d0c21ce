/*
 * Tests the property system on a bare PropertyObject subclass: a string property with a default, a
 * containment property that links a child to its container, and two flags. The inherited flag
 * passes from container to child, and the bubbling flag passes from child to container. The
 * properties and flags are registered once in static fields and shared by all tests. Each test
 * builds its own nodes.
 */
package appfront.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import appfront.event.EventHandler;
import appfront.executor.ExecutorInternal;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Property values and defaults, change notification, containment and inherited flags.
 */
public class PropertyTest {
  /**
   * An empty subclass, just so properties can be attached to a concrete type.
   */
  static class Node extends PropertyObject {
  }

  /**
   * A string property with the default "none", returned whenever no value is set.
   */
  static final ObjectProperty<PropertyObject, String> NAME = Property.registerObjectAttached("name",
      String.class, Node.class, new PropertyMetadata(new DefaultValue("none"), null), null);
  /**
   * Setting this property makes the value a contained child of the node.
   */
  static final ObjectProperty<PropertyObject, Node> CHILD = Property.registerContainmentObjectAttached("child",
      Node.class, Node.class, null, null);
  static final Flag INHERITED = Flag.registerInherit("testInherited");
  static final Flag BUBBLING = Flag.registerBubble("testBubbling");

  /**
   * Created per test instance and shut down after each test.
   */
  private final ExecutorInternal executor = new ExecutorInternal(false);

  @After
  public void tearDown() {
    executor.shutdownNow();
  }

  @Test
  public void valueFallsBackToTheDefaultWhenUnset() {
    Node node = new Node();
    assertEquals("none", NAME.get(node));
    NAME.set(node, "a");
    assertEquals("a", NAME.get(node));
    // After unset() the default shows through again.
    NAME.unset(node);
    assertEquals("none", NAME.get(node));
  }

  @Test
  public void onlyARealChangeIsNotified() {
    Node node = new Node();
    final List<Property> changes = new ArrayList<>();
    node.propertyDidChangeEvent().addHandler(new EventHandler<PropertyObject, PropertyDidChangeEventArgs>() {
      @Override public void onEvent(PropertyObject sender, PropertyDidChangeEventArgs args) {
        changes.add(args.getProperty());
      }
    });
    NAME.set(node, "a");
    // Setting the same value again sends no change event.
    NAME.set(node, "a");
    // "none" equals the default but differs from the current "a", so it counts as a change: 2
    // events in all.
    NAME.set(node, "none");
    assertEquals(2, changes.size());
    assertSame(NAME, changes.get(0));
  }

  @Test
  public void containmentLinksTheChildAndDetachesItOnReplace() {
    Node parent = new Node();
    Node child = new Node();
    CHILD.set(parent, child);
    assertSame(parent, child.getContainer());
    assertSame(CHILD, child.getContainingProperty());
    // Replacing the child detaches the old one, whose container becomes null.
    CHILD.set(parent, new Node());
    assertNull(child.getContainer());
  }

  @Test
  public void inheritedFlagsFlowDownAndBubblingFlagsFlowUp() {
    Node parent = new Node();
    Node child = new Node();
    INHERITED.set(parent, true);
    // The flag is set on the parent before the child is attached, and the child still inherits it.
    CHILD.set(parent, child);
    assertTrue(INHERITED.get(child));

    // Setting the bubbling flag on the child makes it read true on the parent.
    BUBBLING.set(child, true);
    assertTrue(BUBBLING.get(parent));

    // A value set on the child itself is not overridden by the container.
    INHERITED.set(child, false);
    INHERITED.set(parent, true);
    assertFalse(INHERITED.get(child));

    // Once the child is detached and its own value unset, nothing is left to inherit, so it reads
    // false.
    CHILD.set(parent, null);
    INHERITED.unset(child);
    assertFalse(INHERITED.get(child));
  }
}
