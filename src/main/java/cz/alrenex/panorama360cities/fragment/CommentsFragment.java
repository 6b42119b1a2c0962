/*
 * Shows the Disqus comments of one panorama as a paged, pull-to-refresh list and lets a logged-in
 * user post a new one. newInstance stores the handle and thread id as arguments, onCreate reads
 * them and builds an empty adapter, and onActivityCreated wires the list, the refresh and the
 * input, then starts the first download. downloadComments is the single loader behind the first
 * load, onRefresh and the list callback loadNewData, and they share currentCursor,
 * commentsAvailable and loadedAll.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.adapter.CommentsAdapter;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.listener.EndlessScrollListViewListener;
import cz.alrenex.panorama360cities.model.disqus.DisqusCreatePostsResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusListPostsResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusPointer;
import cz.alrenex.panorama360cities.utils.DisqusUtils;
import cz.alrenex.panorama360cities.utils.LoginUtils;
import cz.alrenex.panorama360cities.view.EndlessListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EndlessScrollListViewListener {

    public static String TAG = CommentsFragment.class.getName();

    public static final String ARG_PANORAMA_HANDLE = "arg_panorama_handle";
    public static final String ARG_PANORAMA_THREAD_ID = "arg_panorama_thread_id";
    /**
     * Lower bound on the limit sent to listPosts; downloadComments raises it only when reloading a
     * list that already holds more rows.
     */
    public static final int DEFAULT_PAGINATION_LIMIT = 25;
    @BindView(R.id.list_comments)
    EndlessListView mListView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.nocontent)
    LinearLayout nocontent;
    @BindView(R.id.vCommentInput)
    EditText vCommentInput;
    @BindView(R.id.vSendComment)
    Button vSendComment;
    CommentsAdapter mAdapter;

    int currentPaginationOffset;
    /**
     * Paging pointer from the last 200 reply; null makes the next request start at the first page,
     * and onRefresh sets it back to null.
     */
    DisqusPointer currentCursor;
    private String panoramaHandle;
    /**
     * Thread that new posts go to; Bundle.getLong gives 0 when the argument is absent.
     */
    private Long threadId;

    Context mContext;
    /**
     * Set by the first reply that adds comments and never reset, not even by onRefresh; while
     * false, loads show the spinner and an empty reply shows the no-content view.
     */
    boolean commentsAvailable;
    /**
     * True once showEndFooter has run; loadNewData then stops requesting, and onRefresh clears it.
     */
    boolean loadedAll;
    View endFooter;

    /**
     * threadId is unboxed for putLong, so it must not be null.
     */
    public static CommentsFragment newInstance(String panoramaHandle,Long threadId) {
        CommentsFragment fragment = new CommentsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PANORAMA_HANDLE, panoramaHandle);
        args.putLong(ARG_PANORAMA_THREAD_ID,threadId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained: CommentsActivity puts a new fragment in on every create, and a kept one
        // would go on with the destroyed activity in mContext and the adapter.
        setRetainInstance(false);

        mContext = getActivity();
        if (getArguments() != null) {
            panoramaHandle = getArguments().getString(ARG_PANORAMA_HANDLE);
            threadId = getArguments().getLong(ARG_PANORAMA_THREAD_ID);
        }
        initAdapter();
    }

    /**
     * Built once per fragment instance with an empty list; onActivityCreated attaches it,
     * onRefresh clears it, and its getCount sizes some reloads in downloadComments.
     */
    private void initAdapter() {
        mAdapter = new CommentsAdapter(getActivity(), R.layout.item_comment, new ArrayList<DisqusListPostsResponse.Comment>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // Logged-out users get both input and Send disabled, with a hint saying why; since they
        // cannot type, the text watcher never re-enables Send for them.
        if (!LoginUtils.isLoggedIn()) {
            enableComment(false);
            vCommentInput.setHint(getString(R.string.log_in_to_add_comment));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        mListView.setLoadingView(R.layout.progress_bar_layout);
        mListView.setAdapter(mAdapter);
        mListView.setListener(this);
        mSwipeRefresh.setOnRefreshListener(this);
        downloadComments();
        vCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    vSendComment.setEnabled(true);
                } else {
                    vSendComment.setEnabled(false);
                }
            }
        });

        vSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both controls stay locked until a callback runs, so a second tap cannot send the
                // same text again.
                enableComment(false);
                // Sends the value DisqusUtils.getRemoteAuthS3 builds from the shared preferences,
                // together with threadId and the untrimmed input text.
                App.getDisqusAPI().createPost(DisqusUtils.getRemoteAuthS3(AppPreferences.getSP()), threadId, vCommentInput.getText().toString(),
                        new Callback<DisqusCreatePostsResponse>() {
                            @Override
                            public void success(DisqusCreatePostsResponse createPostsResponse, Response response) {
                                // Controls come back before the box is cleared; clearing fires the
                                // watcher, which then disables Send because the text length is 0.
                                enableComment(true);
                                vCommentInput.setText("");
                                // refresh with a delay to let Disqus create the comment
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRefresh();
                                    }
                                }, 2000);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Controls return on any failure and the typed text is kept, so
                                // the user can retry; the Toast appears only for a non-null error.
                                enableComment(true);
                                if (error != null) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.unable_to_add_comment), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    private void downloadComments() {
        // The spinner shows, and no-content hides, only until comments have been shown once; later
        // loads show no spinner here.
        if (!commentsAvailable) {
            setNoContent(false);
            setLoading(true);
        }

        String cursor = null;
        int listedCount = 0;
        // With a cursor, asks for the next page with limit 25; with no cursor but comments listed,
        // asks for the first page with a limit covering them, e.g. 40 rows give max(40, 25) = 40
        // and 10 rows give 25; otherwise asks for the first page with 25.
        if (currentCursor != null) {
            cursor = currentCursor.next;
        } else if (commentsAvailable) {
            listedCount = mAdapter.getCount();
        }

        App.getDisqusAPI()
                .listPosts(panoramaHandle, Constants.Forum.CITIES, Math.max(listedCount, DEFAULT_PAGINATION_LIMIT), cursor,
                        new Callback<DisqusListPostsResponse>() {

                            @Override
                            public void success(DisqusListPostsResponse disqusPostsResponse, Response response) {
                                Log.d(TAG, "LOAD NEW DATA Disqus listPosts success " + response.getStatus() + disqusPostsResponse.response.size());
                                // Only a 200 changes content or the cursor; any other success
                                // status just stops both indicators.
                                if (response.getStatus() == 200) {

                                    // An empty page shows no-content only before any comments were
                                    // shown; after that it goes through addNewDataToListView like
                                    // any other page.
                                    if (disqusPostsResponse.response.size() == 0 && !commentsAvailable) {
                                        setNoContent(true);
                                    } else {
                                        setNoContent(false);
                                        addNewDataToListView(disqusPostsResponse.response);
                                        commentsAvailable = true;
                                    }
                                    // Stored after addNewDataToListView, which therefore judges
                                    // this page by the previous reply's cursor; a reply without a
                                    // cursor leaves this null, so the next load goes back to the
                                    // first page with a limit sized to the list.
                                    currentCursor = disqusPostsResponse.cursor;
                                }
                                mSwipeRefresh.setRefreshing(false);
                                setLoading(false);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failure changes no list, cursor or flag, so the next refresh
                                // or scroll repeats the same request.
                                Log.d(TAG, "Disqus listPosts failure ");
                                if (error != null) {
                                    Log.d(TAG, "Disqus listPosts " + error.getResponse());
                                    error.printStackTrace();
                                }

                                mSwipeRefresh.setRefreshing(false);
                                setLoading(false);
                            }
                        });
    }


    @Override
    protected String getTitle() {
        return getString(R.string.comments);
    }

    @Override
    protected void initAB() {

    }

    @Override
    public String getGAName() {
        return null;
    }

    /**
     * Returns to the first page by clearing rows, cursor, loadedAll and the end footer, but keeps
     * commentsAvailable, so no spinner shows and an empty reply is passed to the list instead of
     * showing no-content.
     */
    @Override
    public void onRefresh() {
        mAdapter.clear();
        currentCursor = null;
        loadedAll = false;
        mListView.removeFooterView(endFooter);
        downloadComments();
    }

    @Override
    public boolean onBackPressed() {

        return super.onBackPressed();
    }

    public void setLoading(boolean loading) {
        if (loading) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    public void setNoContent(boolean visible) {
        if (visible) {
            nocontent.setVisibility(View.VISIBLE);
        } else {
            nocontent.setVisibility(View.GONE);
        }
    }

    private String getPanoramaHandle() {
        // Reads the arguments rather than the field, so it works even before onCreate has run, as
        // long as arguments were set.
        return getArguments().getString(ARG_PANORAMA_HANDLE);
    }

    @Override
    public String getFragmentTag(Context context) {
        return super.getFragmentTag(context) + getPanoramaHandle();
    }

    @Override
    public void loadNewData() {
        // Once the end was reached, a scroll request re-shows the footer instead of calling the
        // API.
        if (!loadedAll) {
            downloadComments();
        } else {
            showEndFooter();
        }
    }


    private void addNewDataToListView(List<DisqusListPostsResponse.Comment> comments) {
        // Judged by the previous reply's cursor: null (first page) or hasNext true appends the
        // comments; hasNext false shows the end footer, and these comments are not passed to the
        // list.
        if (currentCursor == null || currentCursor.hasNext) {
            mListView.addNewData(comments, true);
        } else {
            showEndFooter();
        }
    }

    private void showEndFooter() {
        mListView.removeFooterView();
        loadedAll = true;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new footer and replaces endFooter, so onRefresh can remove only the
        // latest one.
        endFooter = inflater.inflate(R.layout.view_footer_listview, null);
        mListView.addFooterView(endFooter);
    }

    /**
     * Toggles input and Send together; called with false during a post and for logged-out users.
     */
    public void enableComment(boolean enabled){
        vSendComment.setEnabled(enabled);
        vCommentInput.setEnabled(enabled);
    }

    public void commentSent(){

    }
}
