package com.mirefen.sport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mirefen.sport.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): does what Android does when the launcher icon is tapped, prints
 * what the home screen shows and saves a picture of it. Left out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        HomeActivity home = startApp();
        View root = home.getWindow().getDecorView();
        if (!(home.getCurrentFragment() instanceof com.mirefen.sport.frgment.HomeFragment)) {
            // The first start opens base settings on top of the home menu; the user goes back.
            System.out.println("First start opens " + home.getCurrentFragment().getClass().getSimpleName());
            home.showPreviousFragment();
            idle(200);
        }
        System.out.println("Home screen shows: " + texts(root));
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved build/app/target/home.png");
    }
}
