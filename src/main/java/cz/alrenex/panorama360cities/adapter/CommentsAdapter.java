package cz.alrenex.panorama360cities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.model.disqus.DisqusListPostsResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusVoteResponse;
import cz.alrenex.panorama360cities.utils.RoundedTransformation;
import cz.alrenex.panorama360cities.utils.TimeUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Backs the list of Disqus comments: author, avatar, text, time and points, with up and down
 * vote buttons. The list given to the constructor is the one the superclass holds.
 */
public class CommentsAdapter extends ArrayAdapter<DisqusListPostsResponse.Comment> {

    public static String TAG = CommentsAdapter.class.getName();

    /**
     * Holds each row's views, looked up once when the row is inflated and kept in its tag.
     */
    static class ViewHolder {
        TextView name;
        TextView content;
        TextView timePassed;
        TextView points;
        ImageButton voteUp;
        ImageButton voteDown;
        ImageView avatar;
        DisqusListPostsResponse.Comment comment;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.text_comment_profile_name);
            content = (TextView) view.findViewById(R.id.text_comment_content);
            timePassed = (TextView) view.findViewById(R.id.text_comment_time_passed);
            points = (TextView) view.findViewById(R.id.text_comment_likes);
            voteUp = (ImageButton) view.findViewById(R.id.image_like_arrow_up);
            voteDown = (ImageButton) view.findViewById(R.id.image_like_arrow_down);
            avatar = (ImageView) view.findViewById(R.id.image_comment_profile);
        }
    }

    private final Context mContext;
    private final int mLayoutResourceId;

    public CommentsAdapter(Context context, int layoutResourceId, List<DisqusListPostsResponse.Comment> list) {
        super(context, layoutResourceId, list);
        mContext = context;
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final DisqusListPostsResponse.Comment comment = getItem(position);
        if (comment == null) {
            return v;
        }
        holder.comment = comment;

        holder.name.setText(comment.author != null ? comment.author.name : "");
        holder.content.setText(comment.rawMessage);
        holder.timePassed.setText(TimeUtils.getCommentTime(comment.createdAt));
        holder.points.setText(String.valueOf(comment.points));

        holder.voteUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vote(Constants.Vote.UP, comment, holder);
            }
        });
        holder.voteDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vote(Constants.Vote.DOWN, comment, holder);
            }
        });

        String avatarUrl = comment.author != null && comment.author.avatar != null
                ? comment.author.avatar.getSmallAvatar(false) : null;
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            Picasso.with(mContext).load(avatarUrl).transform(new RoundedTransformation()).into(holder.avatar);
        } else {
            Picasso.with(mContext).load(R.drawable.img_default_avatar).transform(new RoundedTransformation())
                    .into(holder.avatar);
        }
        return v;
    }

    /**
     * Sends the vote; on success the comment keeps the new points, and the row shows them if it
     * still shows this comment. A failed vote changes nothing.
     */
    private void vote(Constants.Vote vote, final DisqusListPostsResponse.Comment comment, final ViewHolder holder) {
        App.getDisqusAPI().votePost(vote, comment.id, new Callback<DisqusVoteResponse>() {
            @Override
            public void success(DisqusVoteResponse disqusVoteResponse, Response response) {
                // A recycled row may show another comment by now; its view is then left alone.
                if (holder.comment == comment) {
                    comment.points = adjustPoints(mContext, disqusVoteResponse, holder.points);
                } else {
                    comment.points = newPoints(comment.points, disqusVoteResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Shows the points after a vote in pointView and returns them: the shown points plus the
     * vote's delta, or the voted post's points when the answer carries no delta.
     */
    public static int adjustPoints(Context context, DisqusVoteResponse voteResponse, TextView pointView) {
        int shown;
        try {
            shown = Integer.parseInt(pointView.getText().toString().trim());
        } catch (NumberFormatException e) {
            shown = 0;
        }
        int points = newPoints(shown, voteResponse);
        pointView.setText(String.valueOf(points));
        return points;
    }

    private static int newPoints(int current, DisqusVoteResponse voteResponse) {
        if (voteResponse == null || voteResponse.response == null) {
            return current;
        }
        DisqusVoteResponse.Response vote = voteResponse.response;
        if (vote.delta != 0) {
            return current + vote.delta;
        }
        if (vote.post != null) {
            return vote.post.points;
        }
        return current;
    }
}
