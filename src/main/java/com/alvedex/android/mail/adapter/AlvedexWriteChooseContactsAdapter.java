/*
 * Supplies contact suggestions for composing mail. Each row shows a contact's nickname, or its
 * email when the nickname is empty, together with the email. ArrayFilter matches the typed text
 * against a snapshot of the original list and swaps dataList for the matches, so getCount, getItem
 * and getView all follow the latest filter result. getItem returns the email string rather than
 * the contact object.
 */
package com.alvedex.android.mail.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexContacts;

import java.util.ArrayList;
import java.util.List;

public class AlvedexWriteChooseContactsAdapter extends BaseAdapter implements Filterable {
    public  AlvedexWriteChooseContactsAdapter(Activity context, List<AlvedexContacts> objects){
        this.context=context;
        dataList = objects;
        inflater = LayoutInflater.from(context);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Rows are sized to the full screen width, read once here from the window's display
        // metrics.
        width = dm.widthPixels;
    }

    private Activity context;
    private List<AlvedexContacts> dataList;
    private LayoutInflater inflater;
    private int width;

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        AlvedexContacts obj = dataList.get(position);
        return obj.email;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alvedex_activity_write_choose_contacts, null);
            // Inflated without a parent, so the width set here fixes each row's size in the list.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        AlvedexContacts obj = dataList.get(position);
        if(obj!=null){
            holder.update(obj);
        }
        return convertView;
    }

    class ViewHolder{
        TextView name;
        TextView email;

        public ViewHolder(View v){
            name=(TextView)v.findViewById(R.id.nickname);
            email=(TextView)v.findViewById(R.id.email);
        }

        void update(AlvedexContacts c){
            email.setText(c.email);
            if (!TextUtils.isEmpty(c.nickName)) {
                name.setText(c.nickName);
            }else {
                name.setText(c.email);
            }
        }
    }

    /**
     * Created lazily and reused, so one filter instance and its snapshot serve every query.
     */
    private ArrayFilter filter;
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    /**
     * Copy of dataList taken on the first filter call. Every later query filters this copy,
     * because each result replaces dataList itself. Items added to the original list after that
     * first call are not in the copy.
     */
    private List<AlvedexContacts> tempList;

    class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (tempList == null) {
                tempList = new ArrayList(dataList);
            }

            // A null or empty query restores the full snapshot.
            if (prefix == null || prefix.length() == 0) {
                List<AlvedexContacts> list = tempList;
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                List<AlvedexContacts> unfilteredValues = tempList;
                int count = unfilteredValues.size();

                List<AlvedexContacts> newValues = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    AlvedexContacts c = unfilteredValues.get(i);

                    // Matching is a case-insensitive substring test on nickname or email, not a
                    // prefix test. For example, the query "An" matches the nickname "Jan" as well
                    // as any email containing "an". Null fields are skipped.
                    if (c.nickName != null && c.nickName.toLowerCase().contains(prefixString)
                            || c.email != null && c.email.toLowerCase().contains(prefixString)) {
                        newValues.add(c);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //noinspection unchecked
            dataList = (List<AlvedexContacts>) results.values;
            // Filter delivers results here on the UI thread. An empty result invalidates the list
            // so it reports no data; otherwise the rows are redrawn.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
