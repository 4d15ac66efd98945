/*
 * Applies a new item list for BaseItemAdapter.setItemsAsync. It sorts the list by the items'
 * natural order. When headers are shown, it points items still in the adapter at the matching
 * header objects from the new list. It then hands the list to the adapter's mHandler as message 1
 * and stores it in currentItems.
 */
package app.adapter;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import d.a.a.a.b.o2.listitem.ListItem;
import d.a.a.a.b.o2.listitem.SortableItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

public final class ItemsUpdateRunnable implements Runnable {
        public final BaseItemAdapter adapter;
        public final List items;

        public ItemsUpdateRunnable(BaseItemAdapter fluentAdapter, List list) {
            this.adapter = fluentAdapter;
            this.items = list;
        }

        @Override
        public final void run() {
            BaseItemAdapter adapter = this.adapter;
            List list = this.items;
            Objects.requireNonNull(adapter);
            try {
                // Sorts the caller's list in place by each item's Comparable order. An
                // inconsistent comparison makes Collections.sort throw IllegalArgumentException,
                // which is rethrown with the first item's content class name when that item is a
                // ListItem.
                Collections.sort(list);
            } catch (IllegalArgumentException e) {
                if (list.isEmpty() || !(list.get(0) instanceof ListItem)) {
                    throw e;
                } else {
                    throw new IllegalArgumentException(new StringBuilder("Item type : ").append(((SortableItem) list.get(0)).content().getClass().getName()).toString(), e);
                }
            }
            // Collects the headers of the new list, then, for each item currently in the adapter
            // whose header equals one of them (indexOf uses equals), sets that item's header to
            // the new list's instance, so old and new items share one header object.
            if (adapter.areHeadersShown()) {
                ArrayList arrayList = new ArrayList();
                for (SortableItem sortableItem : (List<SortableItem>) list) {
                    if (sortableItem instanceof ISectionable) {
                        IHeader header = ((ISectionable) sortableItem).getHeader();
                        if (header != null) {
                            arrayList.add(header);
                        }
                    }
                }
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    SortableItem sortableItem2 = (SortableItem)adapter.getItem(i);
                    if (sortableItem2 instanceof ISectionable) {
                        ISectionable headerItem = (ISectionable) sortableItem2;
                        IHeader header2 = headerItem.getHeader();
                        if (header2 != null) {
                            int indexOf = arrayList.indexOf(header2);
                            if (indexOf >= 0) {
                                headerItem.setHeader((IHeader) arrayList.get(indexOf));
                            }
                        }
                    }
                }
            }
            if (list == null) {
                list = new ArrayList();
            }
            // Removing any pending message 1 first means only the latest list is delivered when
            // several updates queue up.
            adapter.mHandler.removeMessages(1);
            Handler handler = adapter.mHandler;
            handler.sendMessage(Message.obtain(handler, 1, list));
            // Set right after sending, so currentItems already reflects the new list before the
            // handler processes it.
            adapter.currentItems = list;
        }
    }
