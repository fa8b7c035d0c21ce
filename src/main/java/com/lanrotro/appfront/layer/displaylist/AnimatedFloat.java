/*
 * Holds a scale factor chained to a parent value and an optional animation, so nested scales form
 * a linked chain that ends at one of the two constants. The create factory avoids needless nodes:
 * a scale of 1 with no animation adds nothing and yields the parent itself. A previous node is
 * reused when its parent, animation and scale all match. For example, create(p, 0.5f, a, old)
 * returns old when old.parent is p, old.animation is a and old.scale is 0.5f.
 */
package com.lanrotro.appfront.layer.displaylist;

public class AnimatedFloat {
    public static final AnimatedFloat NONE = new AnimatedFloat(0, 0);
    public static final AnimatedFloat UNIT = new AnimatedFloat(1, 1);

    public final float scale;
    public final NativeDisplayList animation;
    public final AnimatedFloat parent;
    public int mode;
    public int value;

    private AnimatedFloat(AnimatedFloat parent, float scale,
                          NativeDisplayList animation) {
        this.parent = parent;
        this.scale = scale;
        this.animation = animation;
    }

    private AnimatedFloat(int value, float scale) {
        this.value = value;
        this.scale = scale;
        this.parent = null;
        this.animation = null;
    }

    @Override
    public String toString() {
        String res = "float(" + scale + ")";
        if (animation != null) {
            res += "\n\tANIMATION " + animation;
        }
        // Recurses up the parent chain, so the nearest scale is printed first and the root last.
        return (parent != null) ? res + "\n" + parent.toString() : res;
    }

    public static AnimatedFloat create(AnimatedFloat parent, float scale,
                                       NativeDisplayList animation, AnimatedFloat oldValue) {
        assert (parent != null);
        // Matching on identity (==) lets callers keep the same instance across rebuilds and
        // compare results cheaply.
        if (1 != scale || animation != null) {
            if (oldValue != null && oldValue.parent == parent
                    && oldValue.animation == animation) {
                if (oldValue.scale == scale) {
                    return oldValue;
                }
            }
            return new AnimatedFloat(parent, scale, animation);
        }
        return parent;
    }
}
