/*
 * Tests the comments screen, opened by intent with a panorama handle and a thread id: paging
 * through a thread, pull to refresh, a short thread whose screen is recreated or left while
 * loading, writing while signed out and signed in, and voting. Helpers build the activity, reach
 * the fragment's adapter, and lay the list out at a fixed 320x400 so that scrolling to its end
 * makes it ask for the next page. The end of a thread is found by a footer whose text equals the
 * end_of_list string. Each thread id has a known size on the test server, such as 27 comments
 * shown as 25 and then 2.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.CommentsActivity;
import cz.alrenex.panorama360cities.utils.LoginUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentsFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Opens the comments screen as the viewer does: the panorama handle and its thread id. */
    static CommentsActivity open(String handle, Long threadId) {
        // setup takes the activity through create, start and resume before it is returned.
        return controller(handle, threadId).get();
    }

    static ActivityController<CommentsActivity> controller(String handle, Long threadId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("threadId", threadId);
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup();
    }

    /** Scrolls the list to its end, as a user would, and lays it out. */
    static void scrollToEnd(ListView list) {
        // Selects the last row, then measures and lays out at 320x400, because a list that has not
        // been laid out has no children to scroll through; the idle lets posted load work run.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        TestSupport.idle(20);
    }

    static ArrayAdapter<?> adapter(CommentsActivity activity) {
        // Reads the mAdapter field of the fragment in container_main directly.
        return ((CommentsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_main)).mAdapter;
    }

    static boolean endFooterShown(ListView list) {
        String end = list.getContext().getString(R.string.end_of_list);
        // Only the children currently laid out are checked, so the footer counts only once it has
        // been scrolled into view.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && end.equals(((TextView) child).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls until the second page (2 more) has come, then the end footer, alone. */
    static void pageToEnd(ListView list, ArrayAdapter<?> comments) throws Exception {
        // Scrolls again on every poll, since each new page lands below the visible area and the
        // next load needs another scroll to the end.
        TestSupport.waitFor(() -> {
            scrollToEnd(list);
            return comments.getCount() == 27;
        });
        TestSupport.waitFor(() -> {
            scrollToEnd(list);
            return endFooterShown(list);
        });
        // 25 + 2 = 27 rows, and exactly one footer view once the end is shown.
        assertEquals(27, comments.getCount());
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void listsPagesToTheEndAndRefreshes() throws Exception {
        CommentsActivity activity = open("old-town-square-prague", 5100001L);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_main);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.list_comments);
        assertEquals("Comments", toolbar.getTitle().toString());
        // The list starts below the toolbar, not under it.
        int[] listAt = new int[2];
        int[] toolbarAt = new int[2];
        list.getLocationInWindow(listAt);
        toolbar.getLocationInWindow(toolbarAt);
        // The list's top in the window must be at or below the toolbar's bottom edge.
        assertTrue(listAt[1] >= toolbarAt[1] + toolbar.getHeight());
        ArrayAdapter<?> comments = adapter(activity);
        TestSupport.waitFor(() -> comments.getCount() > 0);
        assertEquals(25, comments.getCount());

        // Scrolling to the end loads the second page, and then the end footer.
        pageToEnd(list, comments);

        // Pull to refresh loads the first page again.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // Sets the spinner as a pull would, then calls onRefresh on the fragment, which is the
        // refresh listener.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_main)).onRefresh();
        // The refresh empties the adapter at once; the wait then needs the first page back and the
        // spinner stopped.
        assertEquals(0, comments.getCount());
        TestSupport.waitFor(() -> comments.getCount() == 25 && !swipe.isRefreshing());
        // and pages to the end again
        pageToEnd(list, comments);
    }

    /** A thread of one page: its end is asked for at once, and its screen may go meanwhile. */
    @Test
    public void shortThreadTurnedOrLeftWhileItsEndLoads() throws Exception {
        // A thread of four comments, all on one page.
        ActivityController<CommentsActivity> controller = controller("prague-castle-courtyard", 5100003L);
        TestSupport.waitFor(() -> adapter(controller.get()).getCount() == 4);
        // recreate builds a new activity and fragment; controller.get() then returns the new one,
        // so the adapter is looked up again.
        controller.recreate();
        TestSupport.waitFor(() -> adapter(controller.get()).getCount() == 4);
        // The sleep lets background work finish in real time and the idle delivers its answers;
        // the count must stay 4, with no rows added twice.
        Thread.sleep(300);
        TestSupport.idle(50);
        assertEquals(4, adapter(controller.get()).getCount());
        // laid out, the list asks for its end; the screen is left before the answer
        ListView list = (ListView) controller.get().findViewById(R.id.list_comments);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // The screen is destroyed right after layout, while its end request is still out; the
        // sleep and idle then deliver the answer to the gone screen, and the test passes if
        // nothing throws.
        controller.pause().stop().destroy();
        Thread.sleep(300);
        TestSupport.idle(50);
    }

    @Test
    public void signedOutCannotWriteAndSignedInPostsAComment() throws Exception {
        CommentsActivity signedOut = open("table-mountain-summit", 5100014L);
        EditText input = (EditText) signedOut.findViewById(R.id.vCommentInput);
        // A thread with no comments shows the nocontent view.
        TestSupport.waitFor(() -> signedOut.findViewById(R.id.nocontent).getVisibility() == View.VISIBLE);
        assertFalse(input.isEnabled());
        assertFalse(signedOut.findViewById(R.id.vSendComment).isEnabled());
        assertEquals("Sign in to add a comment", input.getHint().toString());

        // Signed in as LoginFragment stores the user.
        LoginUtils.storeCredentials("jana@example.com", "jana123");
        LoginUtils.storeHandle("jana-kralova");
        LoginUtils.storeName("Jana Kralova");
        LoginUtils.setLoggedIn(true);
        // Posted to a thread with comments, so the thread with none stays empty for other tests.
        CommentsActivity activity = open("brno-freedom-square", 5100004L);
        EditText text = (EditText) activity.findViewById(R.id.vCommentInput);
        View send = activity.findViewById(R.id.vSendComment);
        ListView list = (ListView) activity.findViewById(R.id.list_comments);
        ArrayAdapter<?> comments = adapter(activity);
        TestSupport.waitFor(() -> comments.getCount() == 2);
        assertTrue(text.isEnabled());
        // Send stays disabled while the input is empty and becomes enabled once it has text.
        assertFalse(send.isEnabled());
        text.setText("What a view from the top.");
        assertTrue(send.isEnabled());
        send.performClick();
        // After a send the input clears and is enabled again; the 2100 ms idle lets delayed work
        // run before the count reaches three.
        TestSupport.waitFor(() -> text.getText().length() == 0 && text.isEnabled());
        TestSupport.idle(2100);
        TestSupport.waitFor(() -> comments.getCount() == 3);
        // The new comment is the adapter's first row.
        View row = comments.getView(0, null, list);
        assertEquals("What a view from the top.", ((TextView) row.findViewById(R.id.text_comment_content)).getText().toString());

        // A message the server refuses (blank) shows the message and keeps the text.
        text.setText("   ");
        send.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to add the comment", ShadowToast.getTextOfLatestToast());
        assertTrue(text.isEnabled());
        // and so it does when the answer comes after the screen is left
        send.performClick();
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.container_main)).commitNow();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void votingOnARowChangesItsPoints() throws Exception {
        CommentsActivity activity = open("charles-bridge-morning", 5100002L);
        ListView list = (ListView) activity.findViewById(R.id.list_comments);
        TestSupport.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.text_comment_likes) != null);
        View row = list.getChildAt(0);
        TextView points = (TextView) row.findViewById(R.id.text_comment_likes);
        int before = Integer.parseInt(points.getText().toString());
        // An upvote raises the row's points by exactly one.
        row.findViewById(R.id.image_like_arrow_up).performClick();
        TestSupport.waitFor(() -> !points.getText().toString().equals(String.valueOf(before)));
        assertEquals(String.valueOf(before + 1), points.getText().toString());
    }
}
