/*
 * Registers named bit flags that each PropertyObject stores in two ints: flagMask marks which
 * flags were set explicitly, and flagValues holds the effective bits. Each flag either bubbles, so
 * turning it on pushes the bit to the container, or inherits, so its changes are passed down to
 * children. Registration takes the next global index under a lock and adds the flag's bit to the
 * static bubble or inherit mask.
 */
package appfront.property;

import javax.annotation.Nonnull;

public class Flag {
    @Nonnull private final static Object lock = new Object();

    /**
     * A shared counter that is read and advanced only inside the lock, so concurrent registrations
     * get distinct indices.
     */
    private static int nextIndex;
    static int bubbleMask;
    static int inheritMask;

    @Nonnull private final String name;
    private final boolean bubble;
    private final boolean inherit;
    private final int globalIndex;
    private final int bit;

    private Flag(@Nonnull String name, boolean bubble, boolean inherit) {
      assert bubble != inherit;

      this.name = name;
      this.bubble = bubble;
      this.inherit = inherit;

      synchronized (lock) {
        globalIndex = nextIndex;
        // For example, index 3 gives bit 1 << 3 = 8, the mask that every accessor below tests.
        bit = 1 << globalIndex;
        nextIndex++;
        if (bubble) {
          bubbleMask |= bit;
        }
        if (inherit) {
          inheritMask |= bit;
        }
      }
    }

    @Nonnull
    public String getName() {
      return name;
    }

    public int getGlobalIndex() {
      return globalIndex;
    }

    /**
     * @return <tt>true</tt> if changed
     */
    public boolean unset(@Nonnull PropertyObject object) {
      int mask = bit;
      // Clearing the mask bit marks the flag as no longer explicitly set, even when the effective
      // value does not change.
      object.flagMask &= ~mask;
      int oldValues = object.flagValues;

      PropertyObject container = object.container;
      int newValues;
      // An inherit flag falls back to the container's bit, or to false without a container; a
      // bubble flag falls back to false. For example, if the container has an inherit flag's bit
      // set, the object becomes set.
      if (!inherit || container == null || (container.flagValues & mask) == 0) {
        newValues = oldValues & ~mask;
      }
      else {
        newValues = oldValues | mask;
      }

      boolean changed;
      if (oldValues != newValues) {
        object.flagValues = newValues;
        if (inherit) {
          object.propagateToChildren(mask, newValues);
        }
        changed = true;
      }
      else {
        changed = false;
      }

      return changed;
    }

    /**
     * @return <tt>true</tt> if changed
     */
    public boolean set(@Nonnull PropertyObject object, boolean bit) {
      int mask = this.bit;
      // The explicit bit is recorded whether or not the value changes; with bit 8, set(object,
      // true) on values 0 yields 8 and returns true.
      object.flagMask |= mask;
      int oldValues = object.flagValues;
      int newValues;
      if (bit) {
        newValues = oldValues | mask;
      }
      else {
        newValues = oldValues & ~mask;
      }

      boolean changed;
      if (oldValues != newValues) {
        object.flagValues = newValues;
        // Only turning a bubble flag on reaches the container; turning it off leaves the
        // container's bits alone.
        if (bit && this.bubble && object.container != null) {
          object.container.propagateFlags(mask);
        }
        if (inherit) {
          object.propagateToChildren(mask, newValues);
        }
        changed = true;
      }
      else {
        changed = false;
      }

      return changed;
    }

    /**
     * @return <tt>true</tt> if the flag is set on the object
     */
    public boolean get(@Nonnull PropertyObject object) {
      return (object.flagValues & bit) != 0;
    }

    @Nonnull
    public static Flag registerBubble(@Nonnull String name) {
      return new Flag(name, true, false);
    }

    @Nonnull
    public static Flag registerInherit(@Nonnull String name) {
      return new Flag(name, false, true);
    }
}
