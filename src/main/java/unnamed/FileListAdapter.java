/*
 * Binds a list of file items to list rows, one row per item. Each row shows the item's id, title,
 * formatted date and a thumbnail, but a row with a negative id shows only a not-found text
 * instead. Thumbnails are Base64 image data read from a preference store under a key built from
 * the id, with a stock icon when nothing is stored. Titles can be read or changed by id through
 * the same item list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.pl.R;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<FileItem> items;

    public FileListAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the title of the first item with this id, or an empty string when no item matches or
     * id is below 1, so id 0 is never found.
     */
    public String getTitle(int id) {
        String name = "";

        for (FileItem item1: items) {
            if (id >= 1 && id == item1.getId()) {
                name = item1.getTitle();
                break;
            }
        }

        return(name);
    }

    /**
     * Renames only the first item with this id. Ids below 1 and unknown ids change nothing, and
     * the adapter is not told to redraw.
     */
    public void setTitle(int id, String name) {

        for (FileItem item1: items) {
            if (id >= 1 && id == item1.getId()) {
                item1.setTitle(name);
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position itself serves as the id, not the item's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when no recycled view is offered. A recycled row keeps its old
        // visibility, so both branches below set the visibility of every view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fx_item8_file_, null);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.scan_icon_);
        TextView textId = (TextView) convertView.findViewById(R.id.text_id_);
        TextView textTitle = (TextView) convertView.findViewById(R.id.text_title_);
        TextView labelDate = (TextView) convertView.findViewById(R.id.label_date_);
        TextView textDate = (TextView) convertView.findViewById(R.id.text_date_);
        TextView emptyText = (TextView) convertView.findViewById(R.id.not_found_);

        int id = items.get(position).getId();

        textId.setText(Integer.toString(id));

        // Any negative id marks a placeholder row, while id 0 still takes the normal branch.
        if (id <= -1) {
            imgIcon.setVisibility(View.GONE);
            textTitle.setVisibility(View.GONE);
            labelDate.setVisibility(View.GONE);
            textDate.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            String title = items.get(position).getTitle();
            String date = FormatUtils.defaultInstance.toPolishDate(items.get(position).getDate());

            textTitle.setText(title);
            textDate.setText(date);

            imgIcon.setVisibility(View.VISIBLE);
            textTitle.setVisibility(View.VISIBLE);
            labelDate.setVisibility(View.VISIBLE);
            textDate.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            // For id 7 the key is "mini.m7". An empty stored value means no thumbnail.
            String key = "mini.m" + Integer.toString(id).trim();
            String value = PrefStore.instance.get(key);

            if (value.length() >= 1) {
                byte[] imageInByte = Base64.decode(value, Base64.DEFAULT);
                Bitmap icon = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length);
                imgIcon.setImageBitmap(icon);
            } else {
                Drawable drawableIcon = convertView.getResources().getDrawable(R.drawable.ic_scan_color, null);
                imgIcon.setImageDrawable(drawableIcon);
            }
        }

        return convertView;
    }
}
