/*
 * Endless-scrolling adapter for Notification items. Before a batch is added, it drops any item
 * whose type NotificationType.isValid rejects. The batch then goes to the top in reversed order or
 * to the bottom, and the list is refreshed after each change. getView binds a NotificationView
 * with its parent, position and entry, plus a divider on all but the last row. onScrollNext
 * forwards next-page requests to the listener when one is set, and the constructor registers the
 * adapter on the shared CinequanonContext bus.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.enums.NotificationType;
import br.com.lordavan.android.cinequanon.model.json.Notification;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.NotificationView;
import br.com.lordavan.commons.view.list.EndlessListAdapter;
import br.com.lordavan.commons.view.list.NewPageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NotificationListAdapter extends EndlessListAdapter {

    private Context context;
    private List<Notification> entries;
    private NewPageListener newPageListener;

    public NotificationListAdapter(Context context) {
        this.context = context;
        entries = new ArrayList<Notification>();
        // Each new adapter registers itself on the shared bus as soon as it is built.
        CinequanonContext.getInstance().bus.register(this);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addEntriesToTop(List<Notification> pEntries) {
        if (pEntries != null) {
            // Filtering runs before the reversal and insertion, so rejected notifications never
            // reach entries; it removes them from the caller's list.
            cleanupEntries(pEntries);
            Collections.reverse(pEntries);
            entries.addAll(0, pEntries);
        }
        // This runs even when pEntries is null, which simply redraws the unchanged data.
        super.notifyDataSetChanged();
    }

    public void addEntriesToBottom(List<Notification> pEntries) {
        if (pEntries != null) {
            cleanupEntries(pEntries);
            entries.addAll(pEntries);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Iterator.remove is used because removing through the list during a for-each loop throws
     * ConcurrentModificationException. For example, [valid, invalid, valid] leaves two items, in
     * their original order.
     */
    private void cleanupEntries(List<Notification> entries) {
        Iterator<Notification> i = entries.iterator();
        while (i.hasNext()) {
            Notification n = i.next();
            if (!NotificationType.isValid(n.type)) {
                i.remove();
            }
        }
    }

    public void clearEntries() {
        entries.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Notification entry = entries.get(position);
        NotificationView row = (NotificationView) convertView;

        if (row == null) {
            row = new NotificationView(context);
        }
        row.setParent(parent);
        row.setPosition(position);
        row.updateData(entry);
        row.showDivisor(position != getCount() - 1);

        return row;
    }

    public final void setNewPageListener(NewPageListener newPageListener) {
        this.newPageListener = newPageListener;
    }

    @Override
    public void onScrollNext() {
        if (newPageListener != null) {
            newPageListener.onScrollNext();
        }
    }
}
