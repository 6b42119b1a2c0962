/*
 * Fills CommentsFragment's six bound view fields from an inflated layout and clears them again.
 * The constructor looks up each id under source with Utils.findRequiredViewAsType, cast to the
 * field's class. It assigns each result straight into the fragment's package-visible fields, which
 * is why those fields are not private. unbind reverses this and may run only once per binding.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.view.EndlessListView;

public class CommentsFragment_ViewBinding implements Unbinder {
  private CommentsFragment target;

  @UiThread
  public CommentsFragment_ViewBinding(CommentsFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_comments, "field 'mListView'", EndlessListView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.nocontent = Utils.findRequiredViewAsType(source, R.id.nocontent, "field 'nocontent'", LinearLayout.class);
    target.vCommentInput = Utils.findRequiredViewAsType(source, R.id.vCommentInput, "field 'vCommentInput'", EditText.class);
    target.vSendComment = Utils.findRequiredViewAsType(source, R.id.vSendComment, "field 'vSendComment'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so this binding stops holding
    // the fragment, and any second unbind hits the check above and throws.
    this.target = null;

    target.mListView = null;
    target.mSwipeRefresh = null;
    target.progress = null;
    target.nocontent = null;
    target.vCommentInput = null;
    target.vSendComment = null;
  }
}
