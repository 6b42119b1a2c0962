package cz.alrenex.panorama360cities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.view.EndlessListView;

import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.list;

/**
 * The app's start (the README's start command, not a test): starts the server stand-in on loopback
 * and points the endpoints at it, then lets Robolectric, the app's host, create App and start
 * MainActivity. Once the Featured tab has its rows, it draws the window into target/start.png and
 * prints the titles the tab shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class Start {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> {
            TestSupport.idle(50);
            Fragment tab = PanoramaListFragmentTest.tab(activity, 0);
            return tab != null && tab.getView() != null && list(tab).getChildCount() > 0
                    && ((ImageView) list(tab).getChildAt(0).findViewById(R.id.image_panorama)).getDrawable() != null;
        });
        EndlessListView featured = list(PanoramaListFragmentTest.tab(activity, 0));
        TestSupport.idle(500);

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Featured:");
        for (int i = 0; i < featured.getPanoAdapter().getCount(); i++) {
            System.out.println("  " + ((PanoramaObject) featured.getPanoAdapter().getItem(i)).title);
        }
        System.out.println("Home screen drawn into " + png);
    }
}
