/*
 * Bottom-sheet dialog for sharing a panorama given as a parcelable PanoramaObject in the
 * arguments. It asks the package manager for activities that handle a text/plain ACTION_SEND and
 * lists only those whose package name contains facebook, twitter or android.gm, using each item's
 * index in the query result as its sheet id. A click clones the base intent and fills in text
 * suited to the target: the panorama URL for Facebook, a composed line for Twitter and an HTML
 * body with a subject for the rest. It then starts that exact component. An optional Bitmap can
 * also be supplied under SHARE_IMAGE.
 */
package cz.alrenex.panorama360cities.fragment.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;

import com.cocosw.bottomsheet.BottomSheet;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.model.PanoramaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShareBottomSheet extends DialogFragment {

    /**
     * Argument keys: PANORAMA_DATA holds the PanoramaObject and SHARE_IMAGE an optional Bitmap.
     */
    public static final String PANORAMA_DATA = "panoramaData";
    public static final String SHARE_IMAGE = "shareImage";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("Sheet", "onCreateDialog");

        // The title reads like Share "Old Town" for a panorama titled Old Town, and the visible
        // grid rows are limited by an integer resource.
        BottomSheet.Builder builder = new BottomSheet.Builder(getActivity()).grid()
                .title(getString(R.string.share) + " \"" + getPanoramaData().title + "\"")
                .limit(R.integer.bs_initial_grid_row)
                ;

        final PackageManager pm = getActivity().getPackageManager();

        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, getPanoramaData().title);

        // Matching activities are resolved once, and the click listener relies on this same list
        // and its order.
        final List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < list.size(); i++) {
            String packageName = list.get(i).activityInfo.packageName;
            if (packageName.contains("facebook") ||
                    packageName.contains("twitter") ||
                    packageName.contains("android.gm")) {
                // Offer only Facebook, Twitter and Gmail; the item id is the index into list
                builder.sheet(i,
                        list.get(i).loadIcon(pm),
                        list.get(i).loadLabel(pm));
            }
        }

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The sheet ids were the indices into list, so which maps straight back to the
                // chosen ResolveInfo.
                final ActivityInfo activityInfo = list.get(which).activityInfo;

                Log.d("Sheet", "Item clicked" + activityInfo.name);
                ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

                // Cloning keeps the shared base intent unchanged, so the extras and type from one
                // click do not leak into another.
                Intent newIntent = (Intent) shareIntent.clone();

                if (activityInfo.packageName.contains("facebook")) {
                    newIntent.putExtra(Intent.EXTRA_TEXT, getPanoURL());
                } else if (activityInfo.packageName.contains("twitter")) {
                    newIntent.putExtra(Intent.EXTRA_TEXT, getTwitterText());
                } else {
                    // Given the filter above, only the android.gm matches reach this branch, and
                    // they get an HTML subject and body.
                    newIntent.setType("text/html");
                    newIntent.putExtra(Intent.EXTRA_SUBJECT, getPanoramaData().title);
                    // Html.fromHtml turns the markup into styled text, so the title shows up as a
                    // link.
                    newIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getHtmlBody()));
                }

                newIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Setting the component sends the intent straight to the chosen app without a
                // chooser.
                newIntent.setComponent(component);
                startActivity(newIntent);
            }
        });

        return builder.build();
    }

    private PanoramaObject getPanoramaData() {
        return getArguments().getParcelable(PANORAMA_DATA);
    }

    /**
     * Builds the public page URL by appending the panorama handle to a fixed prefix.
     */
    private String getPanoURL() {
        return "https://www.panoramas.example/image/" + getPanoramaData().handle;
    }

    /**
     * Writes the shared bitmap as PNG to a fixed file in a 360Cities folder on external storage,
     * creating the folder if needed and overwriting the file on every call; it returns null when
     * no bitmap was supplied.
     */
    private File getImageFile() {
        String file_path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/360Cities";
        File dir = new File(file_path);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, "sharable_image.png");

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            if (getImageBitmap() != null) {
                getImageBitmap().compress(Bitmap.CompressFormat.PNG, 85, fOut);
                fOut.flush();
                fOut.close();
            } else {
                file = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private Uri getImageStream() {
        return Uri.fromFile(getImageFile());
    }

    private Bitmap getImageBitmap() {
        return getArguments().getParcelable(SHARE_IMAGE);
    }

    /**
     * Produces text like Title - URL - first part author. second part, where both parts are string
     * resources around the author's username.
     */
    private String getTwitterText() {
        return getPanoramaData().title + " - " + getPanoURL() + " - "
                + getString(R.string.description_360_1_part) + " "
                + getPanoramaData().author.username + ". "
                + getString(R.string.description_360_2_part);
    }

    /**
     * Links the title to the panorama URL, then adds the same attribution sentence as the Twitter
     * text after a line break.
     */
    private String getHtmlBody() {
        return "<a href=\"" + getPanoURL() + "\">"
                + getPanoramaData().title + "</a><br>"
                + getString(R.string.description_360_1_part) + " "
                + getPanoramaData().author.username + ". "
                + getString(R.string.description_360_2_part);
    }
}
