/*
 * Supplies rows to an Android list for a file browser: getCount, getItem and getItemId expose the
 * items list by position, and getView inflates or reuses a row view, caching its widgets in a
 * ViewHolder kept as the view's tag. Each row shows a folder or file icon tinted with a theme
 * color, the name, and either a parent-directory label or the last edit date and time. File rows
 * get a checkbox whose checked state mirrors the shared static SelectedFiles.files map, keyed by
 * path. getView only reads that map; each checkbox gets a FileMarkListener built for its row.
 */
package app.filepicker.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.angads25.filepicker.widget.MaterialCheckbox;
import com.talrerel.osmose.android.jcbordelet.R;

import app.filepicker.callback.SelectionMarker;
import app.filepicker.listener.FileMarkListener;
import app.filepicker.model.BrowserConfig;
import app.filepicker.model.FileItem;
import app.filepicker.model.SelectedFiles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class FileListAdapter extends BaseAdapter {
    /**
     * Stored by reference, so the caller's later changes to this list are what getCount and
     * getView read.
     */
    public ArrayList<FileItem> items;
    public BrowserConfig config;
    public Context context;
    public SelectionMarker selectionMarker;

    public FileListAdapter(ArrayList<FileItem> items,
                            Context context, BrowserConfig config) {
        this.items = items;
        this.context = context;
        this.config = config;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

    /**
     * Looks up the four row widgets once per inflated view so that reused rows skip findViewById.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView typeView;
        public ImageView iconView;
        public MaterialCheckbox checkBox;

        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.fname);
            typeView = view.findViewById(R.id.ftype);
            iconView = view.findViewById(R.id.image_type);
            checkBox = view.findViewById(R.id.file_mark);
        }
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // Chooses which getColor overload is called below; the overload that takes a Theme exists
        // only from API 23 (M).
        int sdk = Build.VERSION.SDK_INT;

        // The view doesn't exist, we create it and we bind the graphical elements to the ViewHolder
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.dialog_file_list_item, viewGroup, false);
            holder = new ViewHolder(view);
            // The else branch casts this tag back, so every view passed in for reuse must come
            // from this method.
            view.setTag(holder);
        } else {
            // the view exists (a ViewHolder was already bind to it)
            // we don't need the graphical elements, we only need the data
            holder = (ViewHolder) view.getTag();
        }
        final FileItem item = items.get(i);
        final String path = item.path;

        // Selection is looked up by path, so two items sharing a path share one checked state.
        if (SelectedFiles.files.containsKey(path)) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.marked_item_animation);
            view.setAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.unmarked_item_animation);
            view.setAnimation(animation);
        }

        if (item.directory) {
            holder.iconView.setImageResource(R.mipmap.ic_type_folder);
            if (sdk >= Build.VERSION_CODES.M) {
                holder.iconView.setColorFilter(context.getResources()
                        .getColor(R.color.colorPrimary, context.getTheme()));
            } else {
                holder.iconView.setColorFilter(context.getResources()
                        .getColor(R.color.colorPrimary));
            }
            // INVISIBLE keeps the checkbox's space, so folder and file rows stay aligned.
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.iconView.setImageResource(R.mipmap.ic_type_file);
            if (sdk >= Build.VERSION_CODES.M) {
                holder.iconView.setColorFilter(context.getResources()
                        .getColor(R.color.colorAccent, context.getTheme()));
            } else {
                holder.iconView.setColorFilter(context.getResources()
                        .getColor(R.color.colorAccent));
            }
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        holder.iconView.setContentDescription(item.name);
        holder.nameView.setText(item.name);

        // The formatters are built on each call; "hh:mm aa" is 12-hour time with an AM/PM marker,
        // so 14:05 shows as 02:05 PM.
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat dateFmt =
                new SimpleDateFormat(dateFormat, Locale.getDefault());
        SimpleDateFormat timeFmt =
                new SimpleDateFormat("hh:mm aa", Locale.getDefault());

        // lastModified is read as milliseconds since the epoch, as the Date constructor expects.
        final Date lastModDate = new Date(item.lastModified);

        // Only position 0 can be the parent entry; a later row whose name has the same prefix
        // still gets the date text.
        if (i == 0 && item.name.startsWith(context.getString(R.string.label_parent_dir))) {
            holder.typeView.setText(R.string.label_parent_directory);
        } else {
            String lastEdit = context.getString(R.string.last_edit) + dateFmt.format(lastModDate) +
                    ", " + timeFmt.format(lastModDate);
            holder.typeView.setText(lastEdit);
        }

        // The visibility set above lets only file rows in here; a file row at position 0 whose
        // name has the parent prefix has its box hidden, but its checked state is still set.
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            if (i == 0 && item.name.startsWith(context.getString(R.string.label_parent_dir))) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            // Both branches set the state because a reused view keeps the previous row's check.
            if (SelectedFiles.files.containsKey(path)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        // A new listener is set on every bind, so a reused checkbox reports this row's path and
        // item, not the one it showed before.
        holder.checkBox.setOnCheckedChangedListener(new FileMarkListener(path, item) {
        });

        return view;
    }
}
