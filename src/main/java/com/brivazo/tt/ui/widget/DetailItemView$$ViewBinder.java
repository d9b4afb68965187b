/*
 * Fills a DetailItemView's five view fields from their layout ids and clears them again on unbind.
 * Each lookup goes through ButterKnife's findRequiredView, which throws, naming the field in the
 * message, if the id is not found under the source. For the three typed fields, castView checks
 * the cast and reports that same field description if the view is of the wrong type.
 */
package com.brivazo.tt.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivazo.tt.R;

public class DetailItemView$$ViewBinder<T extends com.brivazo.tt.ui.widget.DetailItemView> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The two line fields are plain Views, so they are assigned without a cast.
    view = finder.findRequiredView(source, R.id.tt_top_line, "field 'top_line'");
    target.top_line = view;
    view = finder.findRequiredView(source, R.id.tt_bottom_line, "field 'bottom_line'");
    target.bottom_line = view;
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'item_title'");
    target.item_title = finder.castView(view, R.id.tv_item_title, "field 'item_title'");
    view = finder.findRequiredView(source, R.id.tv_item_content, "field 'item_Content'");
    target.item_Content = finder.castView(view, R.id.tv_item_content, "field 'item_Content'");
    view = finder.findRequiredView(source, R.id.iv_item_icon, "field 'item_icon'");
    target.item_icon = finder.castView(view, R.id.iv_item_icon, "field 'item_icon'");
  }

  /**
   * Drops every reference so the target no longer holds on to the inflated views.
   */
  @Override public void unbind(T target) {
    target.top_line = null;
    target.bottom_line = null;
    target.item_title = null;
    target.item_Content = null;
    target.item_icon = null;
  }
}
