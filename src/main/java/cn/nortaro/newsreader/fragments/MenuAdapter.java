/*
 * Renders MenuEntry items as rows with an icon and a title, both taken from resource ids.
 */
package cn.nortaro.newsreader.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortaro.newsreader.R;

public class MenuAdapter extends ArrayAdapter<MenuEntry>
{

    public MenuAdapter(MenuListFragment menulistfragment, Context context)
    {
        // Resource 0 is passed because getView inflates its own list_menu_item layout.
        super(context, 0);
        owner = menulistfragment;
    }

    public View getView(int position, View view, ViewGroup viewgroup)
    {
        if(view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_menu_item, null);
        ((ImageView)view.findViewById(R.id.row_icon)).setImageResource(getItem(position).iconResId);
        ((TextView)view.findViewById(R.id.row_title)).setText(view.getContext().getText(getItem(position).titleResId));
        // The title resource id is stored as the tag, so a click handler can tell rows apart by
        // it.
        view.setTag(Integer.valueOf(getItem(position).titleResId));
        return view;
    }

    final MenuListFragment owner;
}
