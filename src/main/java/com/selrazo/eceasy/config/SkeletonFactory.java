/*
 * Static helpers that build skeleton placeholder screens, each bound to a root view. The seven
 * view variants share the same shimmer duration, shimmer color and skeleton count. They differ
 * only in the layout resource and in whether the shimmer animates; only createSkeletonThree turns
 * the animation on. createRecyclerSkeleton builds a separate kind of skeleton that wraps a
 * RecyclerView and its adapter, with its own page size and frame count.
 */
package com.selrazo.eceasy.config;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.library.base.widget.skeleton.RecyclerSkeleton;
import com.library.base.widget.skeleton.Skeleton;
import com.library.base.widget.skeleton.SkeletonScreen;

public class SkeletonFactory {

    public static SkeletonScreen createSkeletonOne(View rootView) {
        SkeletonScreen.Builder builder = Skeleton.createBuilder(rootView);
        // A literal integer resource id for the skeleton layout; this id is the main thing that
        // tells the view factories apart.
        builder.setLayoutRes(2131493146);
        //加载动画时间
        builder.setShimmerDuration(1500);
        //加载闪动背景色
        builder.setShimmerColor(2131100370);
        //关闭动画
        builder.setShimmerAnimated(false);
        //矩形元素个数
        int count = 10;
        // Ten placeholder elements; each view factory sets this same count.
        builder.setSkeletonCount(count);
        return builder.build();
    }

    public static SkeletonScreen createSkeletonTwo(View rootView) {
        SkeletonScreen.Builder builder = Skeleton.createBuilder(rootView);
        builder.setLayoutRes(2131493147);
        //加载动画时间
        builder.setShimmerDuration(1500);
        //加载闪动背景色
        builder.setShimmerColor(2131100370);
        //关闭动画
        builder.setShimmerAnimated(false);
        //矩形元素个数
        int count = 10;
        builder.setSkeletonCount(count);

        return builder.build();
    }

    public static SkeletonScreen createSkeletonThree(View rootView) {
        SkeletonScreen.Builder builder = Skeleton.createBuilder(rootView);
        builder.setLayoutRes(2131493148);
        //加载动画时间
        builder.setShimmerDuration(1500);
        //加载闪动背景色
        builder.setShimmerColor(2131100370);
        //打开动画
        builder.setShimmerAnimated(true);
        //矩形元素个数
        int count = 10;
        builder.setSkeletonCount(count);
        return builder.build();
    }

    public static SkeletonScreen createSkeletonFour(View rootView) {
        SkeletonScreen.Builder builder = Skeleton.createBuilder(rootView);
        builder.setLayoutRes(2131493149);
        //加载动画时间
        builder.setShimmerDuration(1500);
        //加载闪动背景色
        builder.setShimmerColor(2131100370);
        //关闭动画
        builder.setShimmerAnimated(false);
        //矩形元素个数
        int count = 10;
        builder.setSkeletonCount(count);

        return builder.build();
    }

    public static SkeletonScreen createSkeletonFive(View rootView) {
        SkeletonScreen.Builder builder = Skeleton.createBuilder(rootView);
        builder.setLayoutRes(2131493150);
        //加载动画时间
        builder.setShimmerDuration(1500);
        //加载闪动背景色
        builder.setShimmerColor(2131100370);
        //关闭动画
        builder.setShimmerAnimated(false);
        //矩形元素个数
        int count = 10;
        builder.setSkeletonCount(count);

        return builder.build();
    }

    public static SkeletonScreen createSkeletonSix(View rootView) {
        SkeletonScreen.Builder builder = Skeleton.createBuilder(rootView);
        builder.setLayoutRes(2131493151);
        //加载动画时间
        builder.setShimmerDuration(1500);
        //加载闪动背景色
        builder.setShimmerColor(2131100370);
        //关闭动画
        builder.setShimmerAnimated(false);
        //矩形元素个数
        int count = 10;
        builder.setSkeletonCount(count);

        return builder.build();
    }

    public static SkeletonScreen createSkeletonSeven(View rootView) {
        SkeletonScreen.Builder builder = Skeleton.createBuilder(rootView);
        builder.setLayoutRes(2131493152);
        //加载动画时间
        builder.setShimmerDuration(1500);
        //加载闪动背景色
        builder.setShimmerColor(2131100370);
        //关闭动画
        builder.setShimmerAnimated(false);
        //矩形元素个数
        int count = 10;
        builder.setSkeletonCount(count);

        return builder.build();
    }

    public static RecyclerSkeleton createRecyclerSkeleton(RecyclerView view, RecyclerView.Adapter adapter) {
        RecyclerSkeleton.Builder builder = Skeleton.createRecyclerBuilder(view);
        // The adapter is passed through to the skeleton builder, which takes the RecyclerView
        // directly rather than a plain root view.
        builder.setAdapter(adapter);
        //是否显示item的骨架屏
        builder.setShowShimmer(true);
        //一页的页容量
        builder.setPageSize(20);
        //是否打开闪光动画
        builder.setShimmerEnabled(true);
        //闪动动画时长
        builder.setShimmerDuration(1500);
        // The frame count of 10 and the page size of 20 are separate settings; they are set
        // independently and need not match.
        builder.setFrameCount(10);
        // A literal integer resource id for the layout of each skeleton item in the list.
        builder.setLayoutRes(2131493144);
        return builder.build();
    }


}
