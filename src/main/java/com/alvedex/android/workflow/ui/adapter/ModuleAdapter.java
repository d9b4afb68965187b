package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块适配器
 */
public class ModuleAdapter extends CustomBaseAdapter<Module> {

    private Logger logger = Logger.getLogger(ModuleAdapter.class);

    /**
     * Number of columns in the module grid.
     */
    private final int COLUMN_NUM = 2; // 模块列表的列

    public ModuleAdapter(Context context,List<Module> list) {
        super(context,list);
    }

    public ModuleAdapter(Context context){
        this(context,new ArrayList<Module>());
    }

    /**
     * Rounds the count up to a whole row, e.g. 5 modules give 6 cells and 4 give 4.
     */
    @Override
    public int getCount() {
        int remainder = mList.size() % COLUMN_NUM;
        logger.d("quotient = " + remainder);
        return remainder == 0 ? mList.size() : (mList.size() / COLUMN_NUM + 1) * COLUMN_NUM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null){
            // mContext here is the one held by CustomBaseAdapter.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_module,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every cell gets a fixed 70dp height, reapplied on each bind.
        viewHolder.rlRootView.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 70)));

        // Filler positions past the end of mList call neither getItem nor updateView.
        if (position <= mList.size() - 1) {
            Module module = getItem(position);
            viewHolder.updateView(module,position);
        }

        return convertView;
    }

    private class ViewHolder{

        RelativeLayout rlRootView;
        ImageView ivImg;
        ImageView ivHasToDoCase;
        TextView tvName;

        public ViewHolder(View view){
            rlRootView = (RelativeLayout) view.findViewById(R.id.rl_module_root);
            ivImg = (ImageView) view.findViewById(R.id.iv_module_img);
            ivHasToDoCase = (ImageView) view.findViewById(R.id.iv_module_unread);
            tvName = (TextView) view.findViewById(R.id.tv_module_name);
        }

        public void updateView(Module module,int postion){
            ivImg.setImageResource(module.getResId());
            tvName.setText(module.getNameId());

            ivImg.setEnabled(module.isEnabled());
            tvName.setEnabled(module.isEnabled());

            // The badge shows only for an enabled module with a count above 0.
            if (module.getCount() > 0 && module.isEnabled()){
                ivHasToDoCase.setVisibility(View.VISIBLE);
            }else{
                ivHasToDoCase.setVisibility(View.GONE);
            }
        }
    }
}
