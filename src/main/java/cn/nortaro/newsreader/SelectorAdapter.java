/*
 * Checkable list adapter over the static WebPageDigesterListSelectorActivity.digesters list that
 * shows each digester's name with a check mark for its selected flag. bindItemView does the
 * binding and is also called outside getView, so a visible row can be rebound in place after a
 * toggle without a full refresh. Rows keep a SelectorViewHolder in their tag, so recycled views
 * reuse the CheckedTextView already found.
 */
package cn.nortaro.newsreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.util.AppUtils;

public class SelectorAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private int layoutId = R.layout.list_item_digester_checked;

    final WebPageDigesterListSelectorActivity activity;

    public SelectorAdapter(WebPageDigesterListSelectorActivity activity, Context context) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes an existing row or null. With null it inflates a new row, otherwise it rebinds the
     * given one, and in both cases it returns the bound view.
     */
    protected View bindItemView(View convertView, int position) {
        View v = convertView;
        try {
            WebPageDigester digester = WebPageDigesterListSelectorActivity.digesters.get(position);
            if (v == null) {
                SelectorViewHolder holder = new SelectorViewHolder(this);
                v = inflater.inflate(layoutId, null);

                // The row layout must contain a CheckedTextView with the framework title id.
                holder.checkedTitleView = (CheckedTextView) v.findViewById(android.R.id.title);
                v.setTag(holder);
            }
            SelectorViewHolder holder = (SelectorViewHolder) v.getTag();

            holder.checkedTitleView.setText(digester.getName());
            // The check state is set from the model every time, so a recycled row never keeps the
            // previous item's mark.
            holder.checkedTitleView.setChecked(digester.isSelected());
        } catch (Exception e) {
            // Failures are logged, and shown as a toast when a view exists, instead of being
            // rethrown.
            e.printStackTrace();
            AppUtils.logError("WebPageDigesterSelectorAdapter-getView", e);
            if (v != null) {
                AppUtils.showToastText(v.getContext(), AppUtils.errorMessage(e));
            }
        }
        return v;
    }

    @Override
    public int getCount() {
        return WebPageDigesterListSelectorActivity.digesters.size();
    }

    @Override
    public Object getItem(int p) {
        return WebPageDigesterListSelectorActivity.digesters.get(p);
    }

    @Override
    public long getItemId(int p) {
        // Ids are list positions, not digester ids.
        return p;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindItemView(convertView, position);
    }
}
