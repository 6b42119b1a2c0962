/*
 * Fills each row of a panorama list from the list it was built with, binding views through a
 * ViewHolder kept in the row's tag so recycled rows skip inflation and lookup. getView picks the
 * extra info (views, date or distance) from the list subtype, loads the panorama and avatar images
 * with Picasso, and wires clicks that open an author's list or the panorama viewer through the
 * activity's fragment switch. For logged-in users the favorite icon calls the remote favorite or
 * unfavorite service, updating the icon at once and reverting it on failure. On success the saved
 * keys and the object change, the list refreshes and a PanoramaChangedEvent is posted;
 * updatePanorama applies such changes to this list.
 */
package cz.alrenex.panorama360cities.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.event.PanoramaChangedEvent;
import cz.alrenex.panorama360cities.fragment.PanoramaListFragment;
import cz.alrenex.panorama360cities.fragment.PanoramaViewFragment;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.model.Author;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.model.api.FavoriteResponse;
import cz.alrenex.panorama360cities.utils.LoginUtils;
import cz.alrenex.panorama360cities.utils.RoundedTransformation;
import cz.alrenex.panorama360cities.utils.TimeUtils;
import cz.alrenex.panorama360cities.utils.Utils;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PanoramaListAdapter extends ArrayAdapter<PanoramaObject> {

    /**
     * ButterKnife fills the annotated fields from the row view in the constructor; one instance is
     * stored as the row's tag and reused each time that row is recycled.
     */
    static class ViewHolder {
        @BindView(R.id.image_panorama)      ImageView imagePanorama;
        @BindView(R.id.touch_feedback_layout) FrameLayout touchFeedback;

        @BindView(R.id.text_panorama_name)  TextView title;
        @BindView(R.id.text_author_name)    TextView author;

        @BindView(R.id.text_additional)     TextView textAdditional;
        @BindView(R.id.icon_additional)     ImageView imageAdditional;
        @BindView(R.id.container_panorama_image)    FrameLayout imageContainer;
        @BindView(R.id.image_author)        ImageView imageAuthor;
        @BindView(R.id.icon_favorite)       ImageView iconFavorite;
        @BindView(R.id.progress_bar_image)  ProgressBar progress;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static String TAG = PanoramaListAdapter.class.getName();

    /**
     * Both sizes are in dp and are turned into pixels with Utils.dpToPx before being passed to
     * Picasso's resize.
     */
    public static int DEFAULT_IMAGE_HEIGHT = 228;
    public static int DEFAULT_AVATAR_SIZE = 32;

    public MainActivity mActivity;
    GoogleApiClient mGoogleApiClient;
    /**
     * The same list handed to ArrayAdapter, so additions and removals made through data are what
     * getCount and getView see after notifyDataSetChanged.
     */
    List<PanoramaObject> data;
    /**
     * Decides which extra info a row shows and whether unfavoriting removes the row from this
     * list.
     */
    Constants.ListFragmentSubtype mListSubtype;
    String mSearchBy;

    public PanoramaListAdapter(MainActivity activity, int layoutResourceId, List<PanoramaObject> list,
                               Constants.ListFragmentSubtype listSubtype, String searchBy) {
        super(activity, layoutResourceId, list);
        mActivity = activity;
        data = list;
        this.mListSubtype = listSubtype;
        this.mSearchBy = searchBy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A non-null convertView is a recycled row that already carries its ViewHolder in its tag;
        // only new rows are inflated and bound.
        View v = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_list_panoramas, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Reads data directly by position, so position must be below data.size(), which getCount
        // returns.
        final PanoramaObject panoramaObject = data.get(position);

        // A null entry returns the row unchanged, so a recycled row keeps whatever it showed
        // before.
        if (panoramaObject != null) {
            // Shown on every bind and hidden only by the Picasso callback below, on success or
            // error alike.
            holder.progress.setVisibility(View.VISIBLE); // progress bar
            holder.title.setText(panoramaObject.title);
            holder.author.setText(panoramaObject.author.username);
            // Listeners are set again on each bind because the holder may be recycled; each
            // closure captures this position's panoramaObject.
            holder.author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorPanoramas(panoramaObject.author);
                }
            });
            // Any subtype not listed here reaches default and throws, so a new subtype needs a
            // case before its list can render.
            switch (mListSubtype) {
                case FEATURED:
                case POPULAR:
                case FAVORITES:
                case BY_AUTHOR:
                case BY_TAG:
                case SEARCH:
                    setAdditionalInfo(Constants.AdditionalInfoType.VIEWS, holder, panoramaObject);
                    break;
                case RECENT:
                    setAdditionalInfo(Constants.AdditionalInfoType.DATE, holder, panoramaObject);
                    break;
                case NEARBY:
                case BY_LOCATION:
                    setAdditionalInfo(Constants.AdditionalInfoType.DISTANCE, holder, panoramaObject);
                    break;
                default:
                    throw new IllegalArgumentException("Wrong list subtype");
            }

            holder.imageContainer.setBackgroundColor(Color.TRANSPARENT);
            // The image is scaled to the screen width by 228 dp, and centerCrop fills that box
            // fully, cutting off the overflow.
            Picasso.with(mActivity)
                    .load(panoramaObject.url)
                    .resize(Utils.getScreenWidth(mActivity),
                            Utils.dpToPx(mActivity, DEFAULT_IMAGE_HEIGHT))
                    .centerCrop()
                    .into(holder.imagePanorama, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progress.setVisibility(View.GONE); // progress bar
                        }

                        @Override
                        public void onError() {
                            holder.progress.setVisibility(View.GONE); // progress bar
                        }
                    });
            holder.touchFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview bitmap is taken from the image view at click time, so it is
                    // whatever the view shows then.
                    openPanorama(panoramaObject, Utils.getBitmapFromView(holder.imagePanorama));
                }
            });

            // An empty avatar string falls back to the bundled default avatar; both paths use the
            // same size and round transform.
            if(!panoramaObject.author.avatar.isEmpty())
                Picasso.with(mActivity)
                        .load(panoramaObject.author.avatar)
                        .resize(Utils.dpToPx(mActivity, DEFAULT_AVATAR_SIZE),
                                Utils.dpToPx(mActivity, DEFAULT_AVATAR_SIZE))
                        .transform(new RoundedTransformation())
                        .into(holder.imageAuthor);
            else
                Picasso.with(mActivity)
                        .load(R.drawable.img_default_avatar)
                        .resize(Utils.dpToPx(mActivity, DEFAULT_AVATAR_SIZE),
                                Utils.dpToPx(mActivity, DEFAULT_AVATAR_SIZE))
                        .transform(new RoundedTransformation())
                        .into(holder.imageAuthor);
            holder.imageAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorPanoramas(panoramaObject.author);
                }
            });

            // Logged-out users get no favorite icon and no click handler on it.
            if(LoginUtils.isLoggedIn()) {
                holder.iconFavorite.setVisibility(View.VISIBLE);
                // The shown state comes from the saved favorite keys, and so does the click's
                // choice of add or remove.
                if(AppPreferences.isFavorite(panoramaObject.panorama_id)) {
                    holder.iconFavorite.setSelected(true);
                } else {
                    holder.iconFavorite.setSelected(false);
                }
                holder.iconFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click checks the saved keys again instead of the icon's selected
                        // state, so it follows the stored state even while a request is in flight.
                        if(AppPreferences.isFavorite(panoramaObject.panorama_id))
                            favorite(false, panoramaObject, holder);
                        else
                            favorite(true, panoramaObject, holder);
                    }
                });
            } else {
                holder.iconFavorite.setVisibility(View.GONE);
            }
        }
        return v;
    }
    /**
     * Sets the icon and text of the extra-info area for one of three kinds; any other type value
     * leaves both views as they were.
     */
    public void setAdditionalInfo(Constants.AdditionalInfoType type, ViewHolder holder, PanoramaObject panoramaObject) {
        switch (type) {
            case VIEWS:
                holder.imageAdditional.setImageDrawable(mActivity.getResources().getDrawable(
                        R.drawable.icon_additional_views));
                holder.textAdditional.setText(Utils.getViewsDF().format(
                        panoramaObject.view_count));
                break;
            case DATE:
                holder.imageAdditional.setImageDrawable(mActivity.getResources().getDrawable(
                        R.drawable.ic_panorama_date));
                // created_at is treated as seconds; multiplying by the long literal 1000L does the
                // arithmetic in long, so large values do not wrap before the date is formatted.
                holder.textAdditional.setText(TimeUtils.millisToDate(
                        panoramaObject.created_at*1000L));
                break;
            case DISTANCE:
                holder.imageAdditional.setImageDrawable(mActivity.getResources().getDrawable(
                        R.drawable.icon_location));
                // The distance is cut down to whole meters. For example, 850 gives "850 m", 12345
                // gives "12.3 km" by getKilometersDF, and 123456 gives "123 km" by integer
                // division.
                int distanceInt = (int) panoramaObject.distance;
                String distance;
                if (distanceInt < 1000) distance = distanceInt +" m";
                else distance = ((distanceInt < 100000)
                        ? (Utils.getKilometersDF().format(distanceInt / 1000f))
                        :(distanceInt/1000)+"") + " km";
                holder.textAdditional.setText(distance);
                break;
        }
    }

    /**
     * Updates the icon before the request returns, then finishes the change only on success; add
     * chooses between the favorite and unfavorite service calls.
     */
    private void favorite(final boolean add, final PanoramaObject panoramaObject, final ViewHolder holder) {
        if(add) {
            // keep favorite
            holder.iconFavorite.setSelected(true);
            // On success the key is saved, the object flagged, the list refreshed and the change
            // posted to the event bus, so other lists can pick it up through updatePanorama.
            App.getServiceAPI().favorite(panoramaObject.panorama_id, new retrofit.Callback<FavoriteResponse>() {
                @Override
                public void success(FavoriteResponse favoriteResponse, Response response) {
                    Log.d(TAG, "Favorite successful");
                    AppPreferences.saveFavoriteKey(panoramaObject.panorama_id);
                    panoramaObject.isFavorite = true;
                    notifyDataSetChanged();
                    App.getInstance().getEventBus().post(new PanoramaChangedEvent(panoramaObject));
                }
                @Override
                public void failure(RetrofitError error) {
                    // Reverts the icon to unselected because the add did not take effect.
                    holder.iconFavorite.setSelected(false);
                    Toast.makeText(mActivity, "Something gone wrong", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // remove it from favorites
            holder.iconFavorite.setSelected(false);
            App.getServiceAPI().unfavorite(panoramaObject.panorama_id, new retrofit.Callback<FavoriteResponse>() {
                @Override
                public void success(FavoriteResponse favoriteResponse, Response response) {
                    // The snackbar's undo puts the object back at the end of a favorites list and
                    // then runs the add path, which saves the key and refreshes again once the
                    // server confirms.
                    SnackbarManager.show(
                            Snackbar.with(mActivity)
                                    .text(mActivity.getString(R.string.unfavorite_message))
                                    .actionLabel(mActivity.getString(R.string.undo))
                                    .actionListener(new ActionClickListener() {
                                        @Override
                                        public void onActionClicked(Snackbar snackbar) {
                                            if (mListSubtype == Constants.ListFragmentSubtype.FAVORITES) {
                                                data.add(panoramaObject);
                                            }
                                            favorite(true, panoramaObject, holder);
                                        }
                                    }),
                            mActivity
                    );
                    // Runs right after the snackbar appears; in a favorites list the row is
                    // removed from data, and in other lists it stays with its flag cleared.
                    AppPreferences.removeFavoriteKey(panoramaObject.panorama_id);
                    panoramaObject.isFavorite = false;
                    if (mListSubtype == Constants.ListFragmentSubtype.FAVORITES) {
                        data.remove(panoramaObject);
                    }
                    notifyDataSetChanged();
                    App.getInstance().getEventBus().post(new PanoramaChangedEvent(panoramaObject));
                }
                @Override
                public void failure(RetrofitError error) {
                    // Reverts the icon to selected because the removal did not take effect.
                    holder.iconFavorite.setSelected(true);
                    Toast.makeText(mActivity, "Something gone wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getCount() {
        // Counts the adapter's own data list, which favorite and updatePanorama change directly.
        return data.size();
    }


    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.mGoogleApiClient = googleApiClient;
    }

    /**
     * Opens a list fragment of the given author's panoramas; INSIDE_FRAGMENT is false and the
     * author travels as a Parcelable argument.
     */
    public void openAuthorPanoramas(Author author) {
        Bundle args = new Bundle();
        args.putBoolean(PanoramaListFragment.INSIDE_FRAGMENT, false);
        args.putSerializable(PanoramaListFragment.LIST_FRAGMENT_SUBTYPE,
                Constants.ListFragmentSubtype.BY_AUTHOR);
        args.putParcelable(PanoramaListFragment.AUTHOR_DATA, author);

        BaseFragment listFragment = new PanoramaListFragment();
        listFragment.setArguments(args);
        mActivity.switchToFragment(listFragment, null);
    }

    /**
     * Opens the panorama viewer with the object and preview bitmap as Parcelable arguments, with
     * INSIDE_MAP set to false.
     */
    public void openPanorama(PanoramaObject panoramaObject, Bitmap previewBitmap) {
        Bundle args = new Bundle();
        args.putBoolean(PanoramaViewFragment.INSIDE_MAP, false);
        args.putParcelable(PanoramaViewFragment.PANORAMA_DATA, panoramaObject);
        args.putParcelable(PanoramaViewFragment.PREVIEW_BITMAP, previewBitmap);

        PanoramaViewFragment panoramaFragment = new PanoramaViewFragment();
        panoramaFragment.setArguments(args);
        mActivity.switchToFragment(panoramaFragment, null);
    }

    /**
     * Linear scan that returns the first entry with a matching panorama_id, or null when none
     * matches.
     */
    public PanoramaObject getPanoramaById(int id) {
        for (PanoramaObject panorama : data) {
            if (panorama.panorama_id == id) {
                return panorama;
            }
        }
        return null;
    }

    /**
     * In a favorites list a favorited object is appended to the end and an unfavorited one has its
     * matching entry removed by id. In other lists the entry with the same id is replaced by the
     * passed object, and an id not present is ignored.
     */
    public void updatePanorama(PanoramaObject panoramaObject) {
        if (mListSubtype == Constants.ListFragmentSubtype.FAVORITES) {
            if (panoramaObject.isFavorite) {
                data.add(panoramaObject);
            } else {
                PanoramaObject object = getPanoramaById(panoramaObject.panorama_id);
                if (object != null) {
                    data.remove(object);
                }
            }
        } else {
            PanoramaObject object = getPanoramaById(panoramaObject.panorama_id);
            if (object != null) {
                // Puts the passed object in the slot where indexOf finds the entry matched by id,
                // so that row shows the new flags.
                data.set(data.indexOf(object), panoramaObject);
            }
        }
        // Runs on every path, so the list redraws even when nothing matched.
        notifyDataSetChanged();
    }
}
