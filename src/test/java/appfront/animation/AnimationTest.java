/*
 * Tests the animation API against the com.lanrotro.appfront runtime: timing curves are solved with
 * AnimationMath.cubicBezier, Transaction settings are nested and committed, and keyframe
 * animations are wrapped in the runtime KeyframeAnimation and sampled at chosen times. An
 * ExecutorInternal that the test dispatches by hand shows when completion work has run.
 */
package appfront.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appfront.executor.ExecutorInternal;
import appfront.executor.Future;
import appfront.property.FloatProperty;
import appfront.property.Property;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.AnimationMath;
import com.lanrotro.appfront.PooledTask;

import org.junit.After;
import org.junit.Test;

/**
 * Timing curves, transaction settings and completion, and keyframe values sampled on a clock the
 * test sets.
 */
public class AnimationTest {
  static class Node extends PropertyObject {
  }

  /**
   * Every animation here targets this float property, attached to Node.
   */
  static final FloatProperty<PropertyObject> OPACITY = Property.registerFloatAttached("opacity", Node.class, null, null);

  private final ExecutorInternal executor = new ExecutorInternal(false);

  @After
  public void tearDown() {
    executor.shutdownNow();
  }

  /**
   * Solves the curve through control points 1 and 2 at progress t, to a tolerance of 1e-7.
   */
  private static double ease(TimingFunction f, double t) {
    return AnimationMath.cubicBezier(f.getControlPointXAt(1), f.getControlPointYAt(1),
        f.getControlPointXAt(2), f.getControlPointYAt(2), t, 1e-7);
  }

  /** The state the renderer samples, starting at time 0 with a default duration of 1 s. */
  private static com.lanrotro.appfront.KeyframeAnimation sampled(KeyframeAnimation a, int flags) {
    return new com.lanrotro.appfront.KeyframeAnimation(OPACITY, 0.0, 1.0f, a, 1.0, 0.0, a.keyframeData,
        null, null, a.stride, a.componentCount, a.keyframeCount, flags, null);
  }

  private static float valueAt(com.lanrotro.appfront.KeyframeAnimation state, double time) {
    // sampleInto fills stride floats from index 0 and reports whether there was a value at that
    // time; the helper requires one and returns component 0.
    float[] out = new float[state.stride];
    assertTrue(state.sampleInto(time, out, 0));
    return out[0];
  }

  @Test
  public void timingCurvesFollowTheirControlPoints() {
    assertEquals(0.5, ease(TimingFunction.LINEAR, 0.5), 1e-6);
    assertEquals(0.8024, ease(TimingFunction.EASE, 0.5), 1e-3);
    assertTrue(ease(TimingFunction.EASE_IN, 0.5) < 0.5);
    assertTrue(ease(TimingFunction.EASE_OUT, 0.5) > 0.5);
    // Ease-in-out is expected to be symmetric about the midpoint, so its values at 0.3 and 0.7 sum
    // to 1.
    assertEquals(1.0, ease(TimingFunction.EASE_IN_OUT, 0.3) + ease(TimingFunction.EASE_IN_OUT, 0.7), 1e-6);
    assertEquals(0.0, ease(TimingFunction.EASE, 0.0), 0.0);
    assertEquals(1.0, ease(TimingFunction.EASE, 1.0), 0.0);
  }

  @Test
  public void nestedTransactionRestoresTheOuterSettings() {
    Transaction.begin();
    Transaction.setAnimationDuration(2.0);
    Transaction.setAnimationTimingFunction(TimingFunction.LINEAR);
    Transaction.begin();
    assertEquals(2.0, Transaction.getAnimationDuration(), 0.0);
    Transaction.setAnimationDuration(0.5);
    Transaction.setAnimationFillMode(FillMode.BOTH);
    assertEquals(0.5, Transaction.getAnimationDuration(), 0.0);
    Transaction.commit();
    assertEquals(2.0, Transaction.getAnimationDuration(), 0.0);
    // The fill mode set only in the inner transaction is gone after its commit, while the outer
    // duration and timing function remain.
    assertEquals(FillMode.REMOVED, Transaction.getAnimationFillMode());
    assertEquals(TimingFunction.LINEAR, Transaction.getAnimationTimingFunction());
    Transaction.commit();
    // With no transaction open the duration reads 0.25.
    assertEquals(0.25, Transaction.getAnimationDuration(), 0.0);
  }

  @Test
  public void completionWaitsForTheAnimationsThatTookTheTransaction() {
    Transaction.begin();
    Future<Void> alone = Transaction.awaitCompletion();
    Transaction.commit();
    // dispatch is repeated until it returns false, leaving no queued work before the check.
    while (executor.dispatch()) {
    }
    assertTrue(alone.isDone());

    Transaction.begin();
    Future<Void> animated = Transaction.awaitCompletion();
    // An animation added in the transaction holds its actions until it stops.
    PooledTask held = AnimationContext.current().takeActions();
    Transaction.commit();
    while (executor.dispatch()) {
    }
    assertFalse(animated.isDone());
    held.release(executor.getExecutor());
    while (executor.dispatch()) {
    }
    assertTrue(animated.isDone());
  }

  @Test
  public void durationsDelaysAndRepeatsCombineWithTheTransactionDefaults() {
    KeyframeAnimation inherits = OPACITY.keyframeAnimationBuilder(0f, 1f).build();
    // Without its own duration the animation takes the 0.25 passed in; below, 2.0 s over 1.5
    // repeats gives 3.0 s.
    assertEquals(0.25, AnimationMath.activeDuration(inherits, 0.25), 0.0);
    KeyframeAnimationBuilder<Float> builder = OPACITY.keyframeAnimationBuilder(0f, 1f).duration(2.0);
    builder.repeatCount(1.5f).delay(0.5);
    KeyframeAnimation own = builder.build();
    assertEquals(3.0, AnimationMath.activeDuration(own, 0.25), 1e-9);
    assertEquals(1.5, AnimationMath.beginDelay(own, 1.0), 1e-9);
    builder.repeatDuration(5.0);
    // Once repeatDuration is set it replaces that product, giving 5.0.
    assertEquals(5.0, AnimationMath.activeDuration(builder.build(), 0.25), 1e-9);
  }

  @Test
  public void keyframesInterpolateOverTheirKeyTimes() {
    KeyframeAnimation a = OPACITY.keyframeAnimationBuilder(0f, 10f, 20f).keyTimes(0f, 0.2f, 1f).build();
    assertTrue(a.supportsProperty(OPACITY));
    com.lanrotro.appfront.KeyframeAnimation state = sampled(a, 0);
    // Key times 0, 0.2 and 1 split the default second into 0.2 s and 0.8 s segments, so at 0.1 the
    // value is 0 + 0.5 × 10 = 5 and at 0.6 it is 10 + 0.5 × 10 = 15.
    assertEquals(0f, valueAt(state, 0.0), 1e-4);
    assertEquals(5f, valueAt(state, 0.1), 1e-4);
    assertEquals(15f, valueAt(state, 0.6), 1e-4);
    // Outside the active time there is no value unless a fill holds one.
    assertFalse(state.sampleInto(1.5, new float[state.stride], 0));
    assertEquals(20f, valueAt(sampled(a, 0x040), 1.5), 1e-4);
  }

  @Test
  public void discreteModeStepsAndTimingFunctionsShapeEachSegment() {
    KeyframeAnimation discrete = OPACITY.keyframeAnimationBuilder(0f, 10f, 20f)
        .calculationMode(CalculationMode.DISCRETE).build();
    int flags = discrete.options.clampEnd ? 0x004 : 0;
    com.lanrotro.appfront.KeyframeAnimation stepping = sampled(discrete, flags);
    // The discrete value is still 0 at 0.49 and already 10 at 0.51.
    assertEquals(0f, valueAt(stepping, 0.49), 1e-4);
    assertEquals(10f, valueAt(stepping, 0.51), 1e-4);

    KeyframeAnimation eased = OPACITY.keyframeAnimationBuilder(0f, 10f)
        .timingFunctions(TimingFunction.EASE_IN).build();
    assertEquals(10 * ease(TimingFunction.EASE_IN, 0.5), valueAt(sampled(eased, 0), 0.5), 1e-3);
  }

  @Test
  public void repeatsAndAlternationFoldTheTime() {
    KeyframeAnimationBuilder<Float> builder = OPACITY.keyframeAnimationBuilder(0f, 10f);
    builder.repeatCount(2f).direction(Direction.ALTERNATE);
    com.lanrotro.appfront.KeyframeAnimation state = sampled(builder.build(), 0x010);
    // Two one-second iterations total 2.0; at 0.75 the forward pass gives 7.5, and at 1.25 the
    // reversed pass is 0.25 s in, at progress 0.75, so the value is 7.5 again.
    assertEquals(2.0, state.totalDuration, 1e-9);
    assertEquals(7.5f, valueAt(state, 0.75), 1e-4);
    assertEquals(7.5f, valueAt(state, 1.25), 1e-4);
  }
}
