/*
 * Adapter for the side menu list, whose items declare their own row kind. getItemViewType returns
 * each item's getViewType, used as an index into RowType.values(), and getViewTypeCount reports
 * how many RowType values exist. The list therefore hands back only recycled rows of the matching
 * kind. getView builds an OptionView, HeaderView or ProfileView for a new row, then binds the
 * item, cast to the model class for that kind. Item ids come from each item's menu options.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.lordavan.android.cinequanon.interfaces.MenuItemInterface;
import br.com.lordavan.android.cinequanon.model.menu.HeaderItem;
import br.com.lordavan.android.cinequanon.model.menu.OptionItem;
import br.com.lordavan.android.cinequanon.model.menu.RowType;
import br.com.lordavan.android.cinequanon.view.menu.HeaderView;
import br.com.lordavan.android.cinequanon.view.menu.OptionView;
import br.com.lordavan.android.cinequanon.view.menu.ProfileView;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItemInterface> {

    private Context context;
    private final List<MenuItemInterface> items;

    public MenuAdapter(Context context, List<MenuItemInterface> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        // Every value from getItemViewType must lie between 0 and this count minus one, which
        // holds as long as getViewType returns a valid index of RowType.values().
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MenuItemInterface item = getItem(position);
        RowType type = RowType.values()[getItemViewType(position)];
        // A recycled convertView is kept as it is; the view-type contract makes it match type, so
        // the casts below succeed.
        if (view == null) {
            switch (type) {
            case OPTION_ITEM:
                view = new OptionView(context);
                break;
            case HEADER_ITEM:
                view = new HeaderView(context);
                break;
            case PROFILE_ITEM:
                view = new ProfileView(context);
                break;
            }
        }

        // Bind the item data to the row view.
        switch (type) {
        case OPTION_ITEM:
            ((OptionView) view).update((OptionItem) item);
            break;
        case HEADER_ITEM:
            ((HeaderView) view).update((HeaderItem) item);
            break;
        // ProfileView.update takes no argument, so profile rows are bound without the item.
        case PROFILE_ITEM:
            ((ProfileView) view).update();
            break;
        }

        return view;
    }

    public final List<MenuItemInterface> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's unique id rather than its position, so an item keeps its id
        // wherever it sits in the list.
        return super.getItem(position).getMenuItemOptions().getUniqueId();
    }

}
