package app.gallery.camera;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scroller that animates plain scrolls between two points and spline-based flings, and exposes
 * the time elapsed since the current animation started.
 */
public class FlingScroller {

  /** Exponent used by the spline deceleration curve. */
  private static float decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));

  /**
   * Fraction of fling distance covered at each time i/100, with 101 entries. update() interpolates
   * linearly between neighbouring entries.
   */
  private static final float[] SPLINE_POSITION;
  private static final float[] SPLINE_TIME;

  static {
    int n = 100;
    float[] sp = new float[n + 1];
    float[] st = new float[n + 1];
    // The lower search bounds carry over from one sample to the next
    float xMin = 0.0f;
    float yMin = 0.0f;

    for (int i = 0; i < n; i++) {
      float sample = i / 100.0f;
      float xMax = 1.0f;
      // Bisects the curve parameter until the curve's x lies within 1e-5 of the sample. Keeping
      // xMin from earlier samples works because samples only increase.
      for (; ; ) {
        // Binary search for split
        float midX = (xMax - xMin) / 2.0f + xMin;
        float oneMinusMidX = 1.0f - midX;
        float coefX = midX * 3.0f * oneMinusMidX;
        float cubeX = midX * midX * midX;
        float bezierX = (oneMinusMidX * 0.175f + midX * 0.35000002f) * coefX + cubeX;
        if (Math.abs(bezierX - sample) < 1e-5) {
          // Position-curve value at the same parameter, which is the distance fraction reached at
          // time i/100.
          sp[i] = coefX * (oneMinusMidX * 0.5f + midX) + cubeX;

          float yMax = 1.0f;
          // Same bisection on the second curve, recording the first curve's value where it reaches
          // the sample.
          for (; ; ) {
            float midY = (yMax - yMin) / 2.0f + yMin;
            float oneMinusMidY = 1.0f - midY;
            float coefY = midY * 3.0f * oneMinusMidY;
            float cubeY = midY * midY * midY;
            float bezierY = (oneMinusMidY * 0.5f + midY) * coefY + cubeY;
            if (Math.abs(bezierY - sample) < 1e-5) {
              st[i] = coefY * (oneMinusMidY * 0.175f + midY * 0.35000002f) + cubeY;
              break;
            }
            if (bezierY > sample) {
              yMax = midY;
            } else {
              yMin = midY;
            }
          }
          break;
        }
        if (bezierX > sample) {
          xMax = midX;
        } else {
          xMin = midX;
        }
      }
    }

    // The loop stops at i = 99, so both tables are closed at exactly 1.
    sp[n] = 1.0f;
    st[n] = 1.0f;
    SPLINE_POSITION = sp;
    SPLINE_TIME = st;
  }

  /** Viscous-fluid interpolator used when no interpolator is given. */
  static class ViscousInterpolator implements Interpolator {
    private static final float SCALE;
    private static final float START_OFFSET;

    private static float viscousFluid(float x) {
      // Input [0, 1] is stretched to [0, 8]. At x = 1 both branches give about 0.3679, so the two
      // pieces join without a jump.
      x *= 8.0f;
      if (x < 1.0f) {
        float start = -x;
        x -= 1.0f - (float) Math.exp(start);
      } else {
        x = (1.0f - (float) Math.exp(1.0f - x)) * 0.63212055f + 0.36787945f;
      }
      return x;
    }

    static {
      // viscousFluid(1) is about 0.99942, so SCALE is about 1.00058, getInterpolation(1) is 1 and
      // START_OFFSET is near 0.
      SCALE = 1.0f / viscousFluid(1.0f);
      START_OFFSET = 1.0f - SCALE * viscousFluid(1.0f);
    }

    @Override
    public float getInterpolation(float input) {
      float interpolated = SCALE * viscousFluid(input);
      // A result of 0 or less gets no offset, so input 0 still maps to 0.
      return interpolated > 0 ? interpolated + START_OFFSET : interpolated;
    }
  }

  private final Interpolator interpolator;

  /** The mode which this scroller is in: 0 for a plain scroll, 1 for a fling */
  private int mode;

  private float startX;
  private float startY;
  private float finalX;
  private float finalY;

  private float minX;
  private float maxX;
  private float minY;
  private float maxY;

  private float currX;
  private float currY;

  private long startTime;

  private int duration;
  // spline distance of the current fling
  private float velocity;
  // current velocity
  private float currVelocity;
  private float deltaX;
  private float deltaY;
  private float durationReciprocal;

  private float ppi;

  private float friction;

  private boolean finished;

  private boolean useFlywheel;

  // velocity at start of fling
  private float velocityDistance;
  private float flingDeceleration;
  private float deceleration;

  /**
   * Creates a Scroller with a viscous fluid scroll interpolator. The flywheel is enabled when the
   * app targets SDK 11 or higher.
   */
  public FlingScroller(Context context) {
    this(context, null);
  }

  /**
   * Tied to pixels per inch, so deceleration covers the same physical distance at any screen
   * density.
   */
  private float physicalCoeff(float degPerSec) {
    return ppi * 386.0878f * degPerSec;
  }

  private int splineDuration(float velocity) {
    double l = splineDeceleration(velocity);
    double decel = decelerationRate - 1.0;
    // decelerationRate is about 2.358, so the divisor is positive. Zero velocity makes l negative
    // infinity, and the duration comes out as 0 ms.
    return (int) (1000.0 * Math.exp(l / decel));
  }

  /**
   * Returns the current velocity: during a fling the velocity read from the spline, otherwise the
   * start velocity of the last fling reduced by the deceleration over the elapsed time.
   */
  public float getCurrVelocity() {
    // Outside a fling this extrapolates from the last fling's start speed. Once enough time has
    // passed the result goes negative.
    return mode != 1 ? velocityDistance - flingDeceleration * timePassed() / 2000.0f : currVelocity;
  }

  public final float getCurrY() {
    return currY;
  }

  public final void setFinished(boolean finished) {
    this.finished = finished;
  }

  /** Returns the milliseconds elapsed since the current animation started. */
  public int timePassed() {
    return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
  }

  private double splineDistance(float velocity) {
    double decelMinusOne = decelerationRate - 1.0;
    // Zero velocity yields distance 0, for the same reason splineDuration yields 0 ms.
    return friction * deceleration * Math.exp(decelerationRate / decelMinusOne * splineDeceleration(velocity));
  }

  private double splineDeceleration(float velocity) {
    return Math.log(0.35f * Math.abs(velocity) / (friction * deceleration));
  }

  /** Create a Scroller with the specified interpolator. */
  public FlingScroller(Context context, Interpolator interpolator) {
    this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB);
  }

  /**
   * Create a Scroller with the specified interpolator. If the interpolator is null, a viscous
   * fluid interpolator is used.
   */
  public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
    if (interpolator == null) {
      this.interpolator = new ViscousInterpolator();
    } else {
      this.interpolator = interpolator;
    }

    // 160 dpi is density 1.0, so a density of 2.0 gives 320 pixels per inch.
    ppi = context.getResources().getDisplayMetrics().density * 160.0f;
    friction = ViewConfiguration.getScrollFriction();
    finished = true;

    flingDeceleration = physicalCoeff(ViewConfiguration.getScrollFriction());
    useFlywheel = flywheel;
    deceleration = physicalCoeff(0.84f);
  }

  /** Start scrolling by providing a starting point and the distance to travel. */
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    mode = 0;
    finished = false;
    this.duration = duration;
    startTime = AnimationUtils.currentAnimationTimeMillis();
    this.startX = startX;
    this.startY = startY;
    finalX = startX + dx;
    finalY = startY + dy;
    deltaX = dx;
    deltaY = dy;
    // A zero duration makes this infinite. update() never uses it then, because timePassed <
    // duration fails and the scroll jumps to its end.
    durationReciprocal = 1.0f / this.duration;
  }

  public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
    // Continue a scroll or fling in progress
    if (useFlywheel && !finished) {
      float oldVel = getCurrVelocity();

      float dx = (finalX - this.startX);
      float dy = (finalY - this.startY);
      float norm = (float) Math.hypot(dx, dy);

      float oldVelocityX = (dx / norm) * oldVel;
      float oldVelocityY = (dy / norm) * oldVel;

      // The old velocity is added only when both axes keep their sign, and both being zero counts
      // as keeping it. The int += truncates the float sum.
      if (Math.signum(velocityX) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
        velocityX += oldVelocityX;
        velocityY += oldVelocityY;
      }
    }

    mode = 1;
    finished = false;
    float velocity = (float) Math.hypot(velocityX, velocityY);

    velocityDistance = velocity;
    duration = splineDuration(velocity);
    startTime = AnimationUtils.currentAnimationTimeMillis();
    this.startX = startX;
    this.startY = startY;

    // Guards against dividing by zero. The spline distance is 0 in that case anyway.
    float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
    float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

    double totalDistance = splineDistance(velocity);
    // Holds the spline distance truncated to int, not a speed. hypot is never negative, so signum
    // is 0 or 1.
    this.velocity = (int) (totalDistance * Math.signum(velocity));

    this.minX = minX;
    this.maxX = maxX;
    this.minY = minY;
    this.maxY = maxY;

    finalX = this.startX + Math.round(totalDistance * coeffX);
    // Overscroll off
    finalX = Math.min(finalX, this.maxX);
    finalX = Math.max(finalX, this.minX);

    finalY = this.startY + Math.round(totalDistance * coeffY);
    // Overscroll off
    finalY = Math.min(finalY, this.maxY);
    finalY = Math.max(finalY, this.minY);
  }

  /**
   * Call this when you want to know the new location.  If it returns true, the animation is not yet finished.
   */
  public boolean update() {
    // Returns false only on calls after the finish. The call that finishes still returns true.
    if (finished) {
      return false;
    }

    int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

    if (timePassed < duration) {
      switch (mode) {
        case 0:
          float x = interpolator.getInterpolation(timePassed * durationReciprocal);
          currX = startX + x * deltaX;
          currY = startY + x * deltaY;
          break;
        case 1:
          // t stays below 1. For example, t = 0.256 gives index 25, which interpolates between
          // entries 25 and 26.
          float t = timePassed / (float) duration;
          int index = (int) (100.0f * t);
          float distanceCoeff = 1.0f;
          float velocityCoeff = 0.0f;

          // Keeps index + 1 inside the 101-entry table.
          if (index < 100) {
            float t_inf = index / 100.0f;
            float t_sup = (index + 1) / 100.0f;
            float d_inf = SPLINE_POSITION[index];
            float d_sup = SPLINE_POSITION[index + 1];
            velocityCoeff = (d_sup - d_inf) / (t_sup - t_inf);
            distanceCoeff = d_inf + (t - t_inf) * velocityCoeff;
          }

          // Scales the distance fraction per unit time by total distance over duration in ms.
          // Multiplying by 1000 gives pixels per second.
          currVelocity = velocityCoeff * velocity / duration * 1000.0f;

          currX = startX + distanceCoeff * (finalX - startX);
          // Overscroll off
          currX = Math.min(currX, maxX);
          currX = Math.max(currX, minX);

          currY = startY + distanceCoeff * (finalY - startY);
          // Overscroll off
          currY = Math.min(currY, maxY);
          currY = Math.max(currY, minY);

          // Exact float equality. A fling whose end equals its start on both axes finishes on the
          // first update.
          if (currX == finalX && currY == finalY) {
            finished = true;
          }
          break;
      }

    } else {
      currX = finalX;
      currY = finalY;
      finished = true;
    }

    return true;
  }
}
