/*
 * Butter Knife binder for the contacts fragment: bind looks up the pager and tab strip views by id
 * and stores them in the target's fields, and unbind sets those fields back to null.
 */
package com.brivazo.tt.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.alvedex.widget.tabpag.PagerSlidingTabStrip;
import com.brivazo.tt.R;

public class ContactsFragment$$ViewBinder<T extends com.brivazo.tt.ui.fragment.ContactsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error Butter Knife raises when a required id is
    // missing from the source.
    view = finder.findRequiredView(source, R.id.contact_pagerview, "field 'contact_pagerview'");
    target.contact_pagerview = finder.castView(view, R.id.contact_pagerview, "field 'contact_pagerview'");
    view = finder.findRequiredView(source, R.id.contact_pagertab, "field 'contact_pagertab'");
    target.contact_pagertab = finder.castView(view, R.id.contact_pagertab, "field 'contact_pagertab'");
  }

  /**
   * Only the two bound fields are cleared, so the fragment does not keep references to views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.contact_pagerview = null;
    target.contact_pagertab = null;
  }
}
