/*
 * Loads student photos into ImageViews through the xUtils image loader. Every load shares one
 * option set: 120 dp square, center crop, memory cache on, and the default head image shown while
 * loading and on failure. For a student, imageUrl is tried first, then img, then a file under
 * Constant.PHOTOPATH named by student number. Path loads pass only paths starting with a separator
 * or "http" to the loader.
 */
package com.mirefen.sport.utils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.mirefen.sport.R;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;

import java.io.File;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public final class PicassoUtil {

    private static final int default_head_img_id = R.mipmap.default_head_img;

    public static final ImageOptions imageOptions = new ImageOptions.Builder()
            .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(default_head_img_id)
            .setUseMemCache(true)
            .setFailureDrawableId(default_head_img_id)
            .build();

    private PicassoUtil() {
    }

    /**
     * 加载指定图片到{@code imageView}上面去
     *
     * @param student  一个Student对象
     * @param imageView 图片被加载到的视图
     */
    public static void load(Student student, ImageView imageView){
        if (student == null) {
            // A null student still binds the view, with an empty URL and the same options.
            x.image().bind(imageView, "", imageOptions);
            return;
        }
        if (!TextUtils.isEmpty(student.imageUrl)) {
            Log.i("xxx56", "student.imageUrl:" + student.imageUrl);
            x.image().bind(imageView, student.imageUrl, imageOptions);
        } else if (TextUtils.isEmpty(student.img)) {
            // With no stored image the photo is looked up by number: stuNum "2021001" gives
            // Constant.PHOTOPATH + "2021001.jpg".
            load(Constant.PHOTOPATH + student.stuNum + ".jpg", imageView);
        } else {
            load(student.img, imageView);
        }
    }

    /**
     * 加载指定图片到{@code imageView}上面去
     *
     * @param path     文件地址或网络地址
     * @param imageView 图片被加载到的容器
     */
    public static void load(String path, ImageView imageView){
        if (path == null) {
            x.image().bind(imageView, "", imageOptions);
            return;
        }
        // Absolute local paths and "http"/"https" addresses go to the loader; any other path
        // leaves the view untouched.
        if (path.startsWith(File.separator)) {// 内部存储卡
            x.image().bind(imageView, path, imageOptions);
        } else if (path.startsWith("http")) {
            // 网络图片
            x.image().bind(imageView, path, imageOptions);

        }
    }
}
