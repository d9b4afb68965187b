/*
 * A vertical LinearLayout that inflates an attachment list layout into itself and backs its
 * NonScrollListView with an AttachAdapter. setData either hides the whole view or hands the list
 * to the adapter and shows it. Tapping a row looks the attachment up through the adapter and opens
 * BulletinFileDetailActivity for it.
 */
package com.alvedex.android.bulletin.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alvedex.android.bulletin.R;
import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.bulletin.file.BulletinAttachFile;
import com.alvedex.android.bulletin.file.BulletinFileDetailActivity;
import com.alvedex.android.bulletin.ui.adapter.AttachAdapter;
import com.alvedex.android.libs.widget.NonScrollListView;

import java.util.ArrayList;
import java.util.List;

public class AttachmentListView extends LinearLayout {

    private NonScrollListView mAttachListView;
    private List<BulletinDetail.BulletinAttsEntity> mAttachmentList;
    private AttachAdapter mAttachAdapter;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public AttachmentListView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initView(context);
    }

    public AttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Starts with an empty list so the adapter can be built and attached before any data
        // arrives.
        mAttachmentList = new ArrayList<>();
        layoutInflater = LayoutInflater.from(mContext);
        View attachRoot = layoutInflater.inflate(R.layout.bulletin_attach_list, this);
        mAttachListView = (NonScrollListView) attachRoot.findViewById(R.id.bulletin_attach_list);

        // The listener is a field initializer, and those run before the constructor body, so it is
        // already non-null when initView runs.
        mAttachListView.setOnItemClickListener(mOnItemClickListener);
        mAttachAdapter = new AttachAdapter(mContext, mAttachmentList);
        mAttachListView.setAdapter(mAttachAdapter);
    }


    public void setData(List<BulletinDetail.BulletinAttsEntity> attachmentList) {
        // On null or empty input the method returns early, so the adapter keeps its previous
        // items; they are only hidden with the view.
        if (attachmentList == null || attachmentList.size() <= 0) {
            setVisibility(View.GONE);
            return;
        }

        mAttachmentList = attachmentList;
        mAttachAdapter.setData(mAttachmentList);
        setVisibility(View.VISIBLE);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the adapter rather than mAttachmentList, so clicks follow
            // whatever data the adapter currently holds.
            BulletinDetail.BulletinAttsEntity attachment = mAttachAdapter.getItem(position);
            // Attachments with status -1 ignore the tap and start no activity.
            if(attachment.getStatus() != -1) {
                Intent intent = new Intent(getContext(), BulletinFileDetailActivity.class);
                intent.putExtra("fileModel", BulletinAttachFile.asBulletinAttachFile(attachment));
                getContext().startActivity(intent);
            }
        }
    };

    /**
     * Callers that change the adapter directly bypass setData, so the view's visibility is not
     * updated for them.
     */
    public AttachAdapter getmAttachAdapter() {
        return mAttachAdapter;
    }
}
