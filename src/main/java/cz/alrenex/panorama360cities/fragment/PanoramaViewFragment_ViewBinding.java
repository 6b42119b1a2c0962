/*
 * Binds PanoramaViewFragment's eighteen view fields, covering the sliding panel, texts, images,
 * tag and location containers, comment views and two progress bars, to views found by id inside
 * source, then clears them all again in unbind. Every lookup is typed, so each id must resolve to
 * the listed class or a subclass of it. The constructor and unbind bracket the period in which the
 * fragment may touch these fields; after unbind they are null, and a second unbind throws because
 * target has already been cleared.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wefika.flowlayout.FlowLayout;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.view.SlidingUpPanelLayout;

public class PanoramaViewFragment_ViewBinding implements Unbinder {
  private PanoramaViewFragment target;

  @UiThread
  public PanoramaViewFragment_ViewBinding(PanoramaViewFragment target, View source) {
    this.target = target;

    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.sliding_bottom_layout, "field 'mBottomLayout'", SlidingUpPanelLayout.class);
    target.mBottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panorama_view, "field 'mBottomPanel'", LinearLayout.class);
    // mPanelHeader is filled from the panorama name text view, so whatever the fragment writes to
    // the header appears in that view.
    target.mPanelHeader = Utils.findRequiredViewAsType(source, R.id.text_panorama_name, "field 'mPanelHeader'", TextView.class);
    target.mIconVR = Utils.findRequiredViewAsType(source, R.id.icon_vr, "field 'mIconVR'", ImageView.class);
    target.mAuthorName = Utils.findRequiredViewAsType(source, R.id.text_detail_author_name, "field 'mAuthorName'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.text_pano_description, "field 'mDescription'", TextView.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.text_location_detail, "field 'mLocation'", TextView.class);
    target.mAuthorAvatar = Utils.findRequiredViewAsType(source, R.id.image_detail_author_avatar, "field 'mAuthorAvatar'", ImageView.class);
    // The tag container is checked against FlowLayout from the com.wefika library, so the layout
    // must use that class or a subclass there.
    target.mTagsContainer = Utils.findRequiredViewAsType(source, R.id.container_tags, "field 'mTagsContainer'", FlowLayout.class);
    target.mLocationContainer = Utils.findRequiredViewAsType(source, R.id.container_location_view, "field 'mLocationContainer'", LinearLayout.class);
    target.mProfileContainer = Utils.findRequiredViewAsType(source, R.id.container_profile_view, "field 'mProfileContainer'", LinearLayout.class);
    target.panoramaProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar_view, "field 'panoramaProgress'", ProgressBar.class);
    target.mPanoPlaceholder = Utils.findRequiredViewAsType(source, R.id.image_panorama_placeholder, "field 'mPanoPlaceholder'", ImageView.class);
    target.vCommentsWrapper = Utils.findRequiredViewAsType(source, R.id.vCommentsWrapper, "field 'vCommentsWrapper'", LinearLayout.class);
    target.vComments = Utils.findRequiredViewAsType(source, R.id.vComments, "field 'vComments'", TextView.class);
    // vButtonViewComments is requested as a TextView, not a Button, so a plain TextView in the
    // layout satisfies the check.
    target.vButtonViewComments = Utils.findRequiredViewAsType(source, R.id.vButtonViewComments, "field 'vButtonViewComments'", TextView.class);
    target.vButtonViewCommentsLayout = Utils.findRequiredViewAsType(source, R.id.vButtonViewCommentsLayout, "field 'vButtonViewCommentsLayout'", FrameLayout.class);
    // commentsProgress uses the plain id progress, which the search screen's binding also uses;
    // the lookup is confined to this fragment's source view, so the two screens do not collide.
    target.commentsProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'commentsProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PanoramaViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // All eighteen fields are nulled in binding order, then target, so the fragment keeps no stale
    // view references once it is unbound.
    target.mBottomLayout = null;
    target.mBottomPanel = null;
    target.mPanelHeader = null;
    target.mIconVR = null;
    target.mAuthorName = null;
    target.mDescription = null;
    target.mLocation = null;
    target.mAuthorAvatar = null;
    target.mTagsContainer = null;
    target.mLocationContainer = null;
    target.mProfileContainer = null;
    target.panoramaProgress = null;
    target.mPanoPlaceholder = null;
    target.vCommentsWrapper = null;
    target.vComments = null;
    target.vButtonViewComments = null;
    target.vButtonViewCommentsLayout = null;
    target.commentsProgress = null;

    this.target = null;
  }
}
