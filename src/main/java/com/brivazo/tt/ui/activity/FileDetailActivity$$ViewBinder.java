/*
 * Looks up each view that FileDetailActivity marks with @Bind and stores it in the matching field,
 * then clears those fields again on unbind. bind must run after the activity's layout holds all
 * fourteen ids, because each lookup is required. After unbind the activity's view fields are null,
 * so no view code should run after it.
 */
package com.brivazo.tt.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brivazo.tt.R;

public class FileDetailActivity$$ViewBinder<T extends FileDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds one view by id in source and casts it to the target field's type. The
   * quoted string names the field in the error ButterKnife raises when the id is absent, so one
   * missing view stops binding there and later fields stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_type, "field 'fileType'");
    target.fileType = finder.castView(view, R.id.file_type, "field 'fileType'");
    view = finder.findRequiredView(source, R.id.file_name, "field 'fileName'");
    target.fileName = finder.castView(view, R.id.file_name, "field 'fileName'");
    view = finder.findRequiredView(source, R.id.file_size, "field 'fileSize'");
    target.fileSize = finder.castView(view, R.id.file_size, "field 'fileSize'");
    view = finder.findRequiredView(source, R.id.valid_time, "field 'validTime'");
    target.validTime = finder.castView(view, R.id.valid_time, "field 'validTime'");
    view = finder.findRequiredView(source, R.id.ll_detail, "field 'llDetail'");
    target.llDetail = finder.castView(view, R.id.ll_detail, "field 'llDetail'");
    view = finder.findRequiredView(source, R.id.btn_priview, "field 'btnPriview'");
    target.btnPriview = finder.castView(view, R.id.btn_priview, "field 'btnPriview'");
    view = finder.findRequiredView(source, R.id.file_quality, "field 'fileQuality'");
    target.fileQuality = finder.castView(view, R.id.file_quality, "field 'fileQuality'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.rl_file_vilid, "field 'rlFileVilid'");
    target.rlFileVilid = finder.castView(view, R.id.rl_file_vilid, "field 'rlFileVilid'");
    view = finder.findRequiredView(source, R.id.file_vilid_time, "field 'fileVilidTime'");
    target.fileVilidTime = finder.castView(view, R.id.file_vilid_time, "field 'fileVilidTime'");
    view = finder.findRequiredView(source, R.id.ll_out_vilid_time, "field 'llOutVilidTime'");
    target.llOutVilidTime = finder.castView(view, R.id.ll_out_vilid_time, "field 'llOutVilidTime'");
    view = finder.findRequiredView(source, R.id.btn_left, "field 'btnLeft'");
    target.btnLeft = finder.castView(view, R.id.btn_left, "field 'btnLeft'");
    view = finder.findRequiredView(source, R.id.btn_right, "field 'btnRight'");
    target.btnRight = finder.castView(view, R.id.btn_right, "field 'btnRight'");
    // The download and transfer row is bound last; FileDetailActivity hides it once the file's
    // validity has run out.
    view = finder.findRequiredView(source, R.id.ll_download_transfer, "field 'llDownloadTransfer'");
    target.llDownloadTransfer = finder.castView(view, R.id.ll_download_transfer, "field 'llDownloadTransfer'");
  }

  /**
   * Nulls every field set in bind, in the same order, so the activity keeps no view references
   * after its views are released.
   */
  @Override public void unbind(T target) {
    target.fileType = null;
    target.fileName = null;
    target.fileSize = null;
    target.validTime = null;
    target.llDetail = null;
    target.btnPriview = null;
    target.fileQuality = null;
    target.progress = null;
    target.rlFileVilid = null;
    target.fileVilidTime = null;
    target.llOutVilidTime = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.llDownloadTransfer = null;
  }
}
