/*
 * List adapter that draws each entry of the static WebPageDigesterListActivity.digesters list as a
 * row with a colored bar, a name and a description. Count and items are read straight from that
 * static list, so whoever replaces the list must then call notifyDataSetChanged. Rows are
 * recycled: the first inflation stores a DigesterViewHolder in the view's tag, and later calls
 * reuse the child views it found.
 */
package cn.nortaro.newsreader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.util.AppUtils;

public class DigesterListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int layoutId = R.layout.list_item_digester;
    final WebPageDigesterListActivity activity;

    public DigesterListAdapter(WebPageDigesterListActivity activity, Context context) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return WebPageDigesterListActivity.digesters.size();
    }

    @Override
    public Object getItem(int p) {
        return WebPageDigesterListActivity.digesters.get(p);
    }

    @Override
    public long getItemId(int p) {
        // The item id is just the position, so ids are not stable when the list changes.
        return p;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            WebPageDigester digester = WebPageDigesterListActivity.digesters.get(position);
            if (v == null) {
                DigesterViewHolder holder = new DigesterViewHolder(this);
                // Inflating with a null parent means the layout params of the row's root are not
                // resolved against the list.
                v = inflater.inflate(layoutId, null);
                // The row layout must use the framework ids toggle, title and text1 for the bar,
                // name and description; a missing one gives null and fails below.
                holder.colorBar = (LinearLayout) v.findViewById(android.R.id.toggle);
                holder.titleView = (TextView) v.findViewById(android.R.id.title);
                holder.descriptionView = (TextView) v.findViewById(android.R.id.text1);
                v.setTag(holder);
            }
            // Works for both new and recycled rows, because every row inflated here carries a
            // holder tag.
            DigesterViewHolder holder = (DigesterViewHolder) v.getTag();

            // Colors alternate by position: even rows such as 0 and 2 get the red bar, and odd
            // rows such as 1 get green.
            if (position % 2 == 0) {
                holder.colorBar.setBackgroundColor(Color.rgb(194, 0, 123));// 红
            } else {
                holder.colorBar.setBackgroundColor(Color.rgb(150, 197, 59)); // 绿;
            }

            holder.titleView.setText(digester.getName());
            holder.descriptionView.setText(digester.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("WebPageDigesterAdapter-getView", e);
            if (v != null) {
                AppUtils.showToastText(v.getContext(), AppUtils.errorMessage(e));
            }
        }
        return v;
    }
}
