package com.bumptech.glide.request.i;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * Hands out one lazily created transition, except for memory-cache loads which get {@code c.b()}.
 */
public class a implements e_2<Drawable> {
  private final int a;
  private final boolean b;
  private b c_3;

  protected a(int duration, boolean isCrossFadeEnabled) {
    this.a = duration;
    this.b = isCrossFadeEnabled;
  }

  @Override
  public d_2<Drawable> a(DataSource dataSource, boolean isFirstResource) {
    // Memory-cache loads bypass the stored instance and get c.b() instead; every other data source
    // shares one instance.
    if (dataSource == DataSource.MEMORY_CACHE) {
      return c.b();
    }

    return b();
  }

  private d_2<Drawable> b() {
    // Built on first use, then the same object is returned for the life of this instance.
    if (c_3 == null) {
      c_3 = new b(a, b);
    }

    return c_3;
  }

  public static class a_2 {
    private final int a;
    private boolean b;

    public a_2() {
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
