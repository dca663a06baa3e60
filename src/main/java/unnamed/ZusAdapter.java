/*
 * Backs a ListView of ZusItem rows. Each row shows the id, a period label, three amounts, a
 * colored status badge and an optional payment date. The id lookups and updateItem match by item
 * id, not position, and ignore ids below 1. The constructor keeps the caller's list reference, so
 * updateItem changes that list. The owner must call notifyDataSetChanged to redraw.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradavex.pl.R;

import java.util.ArrayList;

public class ZusAdapter  extends BaseAdapter {

    public ArrayList<ZusItem> items;
    public Context context;
 
    public ZusAdapter(Context context,  ArrayList<ZusItem> items) {
        this.items = items;
        this.context = context;
    }
    
    /**
     * Returns the first matching item's pay date; with no match, it returns trimOrEmpty(null)
     * rather than null directly.
     */
    public String getPayDateById(int id) {
        for (ZusItem item : items) {
            if (id>=1&&id == item.getId()) {
                return item.getPdate();
            }
        }
        return StringUtil.instance.trimOrEmpty(null);
    }
        
        
    /**
     * Gives 0 when no item matches or id is below 1, which a caller cannot tell apart from a real
     * status 0.
     */
    public int getStatusById(int id) {
        int result = 0;
        for (ZusItem item : items) {
            if (id>=1&&id == item.getId()) {
                result = item.getStatus();
                break;
            }
        }
        return result;
    }
    
    /**
     * Only the first item with a matching id changes; later duplicates keep their old status and
     * date.
     */
    public void updateItem(int itemId, int status, String updateDate) {
        for (ZusItem item : items) {
            if (itemId>=1&&itemId == item.getId()) {
                item.setStatus(status);
                item.setPdate(updateDate);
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
        // Position doubles as the row id; the ZusItem id is written into the row's text_id view
        // instead.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        View row = convertView;
        // A recycled row is reused as is; every view below is set on each call, so nothing from
        // the previous item stays visible.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
            // Inflating with a null parent means the root's layout attributes are not applied from
            // the parent.
            row =inflater.inflate(R.layout.fx_item7_zus_, null);
        }
 
        TextView txtId = (TextView) row.findViewById(R.id.text_id);
        TextView txtSymbol = (TextView) row.findViewById(R.id.text_symbol);
        TextView txtSoc = (TextView) row.findViewById(R.id.text_zus_soc);
        TextView txtHlt = (TextView) row.findViewById(R.id.text_zus_hlt);
        TextView txtFpf = (TextView) row.findViewById(R.id.text_zus_fpf);
        TextView txtStatus = (TextView) row.findViewById(R.id.text_status_);
        TextView txtPdate = (TextView) row.findViewById(R.id.text_pdate);
        
        String sVal = "";
        Drawable background = null;
        int fval= 0;
        
        fval= items.get(position).getId();
        sVal = Integer.toString(fval);
        txtId.setText(sVal);
        
        sVal = "";
        int val = 0;
        String sDate = "";
        String sSymbol = "";
        val = items.get(position).getPeriod();
        sDate = "";
         
        // Period 1 or more marks a quarterly item labelled from yq as a quarter; otherwise ym is
        // shown as a month name. Example: period 0 uses ym.
        if (val>=1)sDate = items.get(position).getYq();
        else sDate = items.get(position).getYm();
        
        if (val>=1) sSymbol = StringUtil.instance.formatQuarter(sDate);
        else sSymbol = StringUtil.instance.formatMonthLong(sDate);
        txtSymbol.setText(sSymbol);
        
        double dVal = 0.0;
        dVal = items.get(position).getSocial();
        txtSoc.setText(StringUtil.instance.formatPrice(dVal));
        
        dVal = 0.0;
        dVal = items.get(position).getHealth();
        txtHlt.setText(StringUtil.instance.formatPrice(dVal));
        
        dVal = 0.0;
        dVal = items.get(position).getFpf();
        txtFpf.setText(StringUtil.instance.formatPrice(dVal));
        
        sVal = "";
        val = items.get(position).getStatus();
        int tColor = 0;
        // Statuses 2, 3 and 4 get their own text, badge and white text; 0 and any other value,
        // such as 1 or 5, get the default badge with dark text.
        switch (val){
            case 2: sVal = row.getResources().getString(R.string.status_2); 
                    background = row.getResources().getDrawable(R.drawable.status2x_);
                    tColor = row.getResources().getColor(R.color.app_white);
                    break;
            case 3: sVal = row.getResources().getString(R.string.status_3); 
                    background = row.getResources().getDrawable(R.drawable.status3x_);
                    tColor = row.getResources().getColor(R.color.app_white);
                    break;
            case 4: sVal = row.getResources().getString(R.string.status_4); 
                    background = row.getResources().getDrawable(R.drawable.status4x_);
                    tColor = row.getResources().getColor(R.color.app_white);
                    break;
            case 0: 
            default: sVal = row.getResources().getString(R.string.status_0); 
                     background = row.getResources().getDrawable(R.drawable.status0x_);
                     tColor = row.getResources().getColor(R.color.app_black2);
                     break;
        }
        
        txtStatus.setText(sVal);
        txtStatus.setBackground(background);
        txtStatus.setTextColor(tColor);
        
        sVal = "";
        sDate = items.get(position).getPdate();
        sVal = StringUtil.instance.toPolishDate(sDate);
        // The date line appears only when toPolishDate returns non-empty text; GONE keeps an empty
        // line from taking space.
        if (sVal.length()>=1){
            txtPdate.setText(sVal);
            txtPdate.setVisibility(View.VISIBLE); 
        }
        else txtPdate.setVisibility(View.GONE); 

        return row;
    }
 
}
