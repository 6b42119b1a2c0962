// Stand-in for the VR engine's player activity (the engine cannot run here): a plain activity
// that takes the six cube face addresses the viewer passes and lists them.
package cz.alrenex.panorama360cities.unity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the cube faces it was started with, one line per face ("front: address").
 */
public class UnityPlayerActivity extends Activity {
    /** The extras holding the faces' image addresses. */
    public static final String[] FACE_EXTRAS = {"front", "right", "back", "left", "up", "down"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        for (String face : FACE_EXTRAS) {
            TextView line = new TextView(this);
            line.setText(face + ": " + getFace(face));
            list.addView(line);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    /** The address passed for a face, or an empty string when none was passed. */
    public String getFace(String face) {
        String address = getIntent().getStringExtra(face);
        return address != null ? address : "";
    }
}
