/*
 * Chooses the transition for a drawable image load. Loads from the memory cache get
 * NoTransition.get(). Any other load gets one DrawableCrossFadeTransition, built on first use from
 * the stored duration and cross-fade flag and then reused. The nested builder a_2 supplies the
 * duration.
 */
package com.bumptech.glide.request.i;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * Hands out one lazily created transition, except for memory-cache loads which get {@code c.b()}.
 */
public class a implements TransitionFactory<Drawable> {
  private final int a;
  private final boolean b;
  /**
   * Stays null until the first build call for a load that is not from the memory cache; after
   * that, every such call returns this same instance.
   */
  private DrawableCrossFadeTransition c_3;

  protected a(int duration, boolean isCrossFadeEnabled) {
    this.a = duration;
    this.b = isCrossFadeEnabled;
  }

  @Override
  public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
    if (dataSource == DataSource.MEMORY_CACHE) {
      return NoTransition.get();
    }

    return b();
  }

  private Transition<Drawable> b() {
    if (c_3 == null) {
      c_3 = new DrawableCrossFadeTransition(a, b);
    }

    return c_3;
  }

  public static class a_2 {
    private final int a;
    private boolean b;

    public a_2() {
      // With no argument the duration is 300; b keeps its default of false, and a() passes both to
      // the outer constructor.
      this(300);
    }

    public a_2(int duration) {
      this.a = duration;
    }

    public a a() {
      return new a(a, b);
    }
  }
}
