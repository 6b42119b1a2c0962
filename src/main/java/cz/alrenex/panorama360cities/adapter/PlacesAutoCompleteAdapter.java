package cz.alrenex.panorama360cities.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.model.places.AutocompleteResponse;
import cz.alrenex.panorama360cities.model.places.Prediction;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Place suggestions for the map's search field. Its filter asks the Places service for the
 * predictions of the typed text; each row shows a prediction's description.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<Prediction> implements Filterable {

    public static String TAG = PlacesAutoCompleteAdapter.class.getName();

    private final int mLayoutResourceId;

    /**
     * Replaced only on the main thread, in publishResults; null until the first answer.
     */
    private List<Prediction> mResultList;

    private Filter mFilter;

    /**
     * The row layout is a TextView, or holds one with the id android.R.id.text1.
     */
    public PlacesAutoCompleteAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        mLayoutResourceId = layoutResourceId;
    }

    /**
     * True while there are no predictions to choose from (none asked yet, or none found).
     */
    public boolean dataNotReady() {
        return mResultList == null || mResultList.isEmpty();
    }

    @Override
    public int getCount() {
        return mResultList != null ? mResultList.size() : 0;
    }

    /**
     * The prediction at the position, or null when there is none.
     */
    @Override
    public Prediction getItem(int position) {
        if (mResultList == null || position < 0 || position >= mResultList.size()) {
            return null;
        }
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        }
        TextView text = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(android.R.id.text1);
        Prediction prediction = getItem(position);
        if (text != null) {
            text.setText(prediction != null ? prediction.description : "");
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = createFilter();
        }
        return mFilter;
    }

    private Filter createFilter() {
        return new Filter() {
            /**
             * Runs on the filter's worker thread, so the blocking call is allowed here.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<Prediction> predictions = new ArrayList<Prediction>();
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    try {
                        AutocompleteResponse response = App.getPlacesAPI().autocomplete(constraint.toString());
                        if (response != null && response.predictions != null) {
                            predictions.addAll(response.predictions);
                        }
                    } catch (RetrofitError error) {
                        Log.d(TAG, "Places autocomplete failed: " + error.getMessage());
                    }
                }
                filterResults.values = predictions;
                filterResults.count = predictions.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mResultList = results != null && results.values != null
                        ? (List<Prediction>) results.values : new ArrayList<Prediction>();
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof Prediction) {
                    String description = ((Prediction) resultValue).description;
                    return description != null ? description : "";
                }
                return super.convertResultToString(resultValue);
            }
        };
    }
}
