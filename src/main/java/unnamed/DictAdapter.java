/*
 * Feeds a list widget with dictionary rows, keeping a full copy of the rows and a filtered visible
 * list that the view methods read. applyFilter rebuilds the visible list from the copy by
 * substring match. The selection methods flip flags on visible rows, and countSelected mirrors the
 * selected ids into the shared AppController list. getView binds one visible row into an inflated
 * layout, choosing the colour treatment, label image or flag bitmap by the row's dictionary kind.
 * Selection is drawn from the rows' own flags, so a flag change shows up only when the row is
 * bound again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.R;

import java.util.ArrayList;

public class DictAdapter extends BaseAdapter {

  public Context context;
  /**
   * Unfiltered copy made in init; filtering always reads from here, so rows hidden by one query
   * come back with the next.
   */
  public ArrayList<DictRow> allItems;
  /**
   * The same list object the caller passed in, so filtering clears and refills the caller's list
   * as well.
   */
  public ArrayList<DictRow> visibleItems;

  public boolean showSymbol = false;
  public boolean showName = false;
  public boolean compact = false;
  public boolean highlighted = false;
  /**
   * Chooses between toggle selection with a checked background and single selection with a
   * selected background.
   */
  public boolean multiSelect = false;

  public DictAdapter(Context context, ArrayList<DictRow> results, boolean showSymbol, boolean showName, boolean compact) {
    init(context, results, showSymbol, showName, compact, false);
  }
  public DictAdapter(Context context, ArrayList<DictRow> results, boolean showSymbol, boolean showName, boolean compact, boolean highlighted) {
    init(context, results, showSymbol, showName, compact, highlighted);
  }


  /**
   * Copies the rows into allItems one by one, so later clear() calls on visibleItems leave the
   * copy intact. The row objects themselves are shared, so selection flags set through either list
   * are seen in both.
   */
  public final void init(Context context, ArrayList<DictRow> results, boolean showSymbol, boolean showName, boolean compact, boolean highlighted)
  {
    this.context = context;
    visibleItems = results;
    allItems = new ArrayList<DictRow>();
    for(int xa = 0; xa < results.size(); xa++)
    { allItems.add(results.get(xa));
    }
    this.showSymbol = showSymbol;
    this.showName = showName;
    this.compact = compact;
    this.highlighted = highlighted;
  }


  public void filter(String text)
  { applyFilter(text, false);
  }

  /**
   * Lowercases both the trimmed query and the fields, and keeps rows whose name, document number
   * or code contains the query. An empty query normally restores every row. With selectedLabels it
   * still filters: an empty string is contained in every string, so the result is every row with
   * label >= 1.
   */
  public void applyFilter(String s, boolean selectedLabels)
  { String s2 = StringUtil.instance.trimOrEmpty(s);
    if(s2.length() >= 1 || selectedLabels)
    {  s2 = s2.toLowerCase();
       visibleItems.clear();
       for(int xa=0; xa < allItems.size(); xa++)
       { String s3 = allItems.get(xa).getName().toLowerCase();
         String s4 = allItems.get(xa).getDocNumber().toLowerCase();
         String s5 = allItems.get(xa).getCode().toLowerCase();
         int st =    allItems.get(xa).getStatus();
         int labelid =    allItems.get(xa).getLabel();

         // with selectedLabels only items that carry a label are kept
         if(!selectedLabels || (selectedLabels && labelid >= 1))
         {
           if(s3.indexOf(s2) >= 0 || s4.indexOf(s2) >= 0 || s5.indexOf(s2) >= 0)
           { visibleItems.add(allItems.get(xa));
           }
         }
       }
    } else
    { visibleItems.clear();
      for(int xa=0; xa < allItems.size(); xa++)
      { visibleItems.add(allItems.get(xa));
      }
    }
  }


  /**
   * Counts the selected visible rows and, as a side effect, rebuilds
   * AppController.defaultInstance.selectedIds with their ids in list order. Rows hidden by the
   * filter are neither counted nor recorded.
   */
  public int countSelected()
  { int selected = 0;
    AppController.defaultInstance.selectedIds.clear();

    for(int xa=0; xa < visibleItems.size(); xa++)
    { boolean isSelected = visibleItems.get(xa).isSelected();
      if(isSelected)
      { AppController.defaultInstance.selectedIds.add(Integer.valueOf(visibleItems.get(xa).getId()));
        selected++;
      }
    }
    return selected;
  }


  /**
   * Returns the first selected visible position, or 0 when nothing is selected, which is the same
   * value as when row 0 is the selected one.
   */
  public int firstSelectedIndex()
  { for(int xa=0; xa < visibleItems.size(); xa++)
    { boolean isSelected = visibleItems.get(xa).isSelected();
      if(isSelected)
        return xa;
    }
    return 0;
  }


  /**
   * Acts only in multi-select mode. It flips the flag of the first visible row with the id and
   * stops, so later rows with the same id are untouched.
   */
  public void toggleById(int itemid)
  { if(multiSelect)
    { for(int xa=0; xa < visibleItems.size(); xa++)
      { int id = visibleItems.get(xa).getId();
        if(id == itemid)
        { boolean isSelected = visibleItems.get(xa).isSelected();
          isSelected =! isSelected;
          visibleItems.get(xa).setSelected(isSelected);
          break;
        }
      }
    }
  }

  public void setMultiSelect(boolean multi)
  { multiSelect = multi;
  }

  /**
   * In single mode every visible row is cleared first, so at most one stays selected. In multi
   * mode the matching row is set without touching the others. An id missing from the visible list
   * selects nothing.
   */
  public void selectById(int itemid)
  { if(!multiSelect)
    { for(int xa=0; xa < visibleItems.size(); xa++)
      { visibleItems.get(xa).setSelected(false);
      }
    }

    for(int xa=0; xa < visibleItems.size(); xa++)
    { int id = visibleItems.get(xa).getId();
      if(id == itemid)
      { visibleItems.get(xa).setSelected(true);
        break;
      }
    }
  }


  @Override
  public int getCount()
  { return visibleItems.size();
  }

  @Override
  public Object getItem(int position) {
    return visibleItems.get(position);
  }

  /**
   * Uses the position as the id, not the row's own id.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public View getView(int position, View convertview, ViewGroup parent)
  { View vi = convertview;

    // Reuses the recycled view when one is given. If inflation throws, the error is swallowed, vi
    // stays null and null is returned.
    if(convertview == null)
    { try
      { LayoutInflater vi2 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = vi2.inflate(R.layout.fx_item0_dict_, null);

      } catch(Exception e)
      {
      }
    }


    if(vi != null)
    { TextView textId = (TextView)vi.findViewById(R.id.text_id);
      TextView textSymbol = (TextView)vi.findViewById(R.id.text_symbol);
      TextView textName = (TextView)vi.findViewById(R.id.text_name);
      TextView textDesc = (TextView)vi.findViewById(R.id.text_desc);
      RelativeLayout itemRl = (RelativeLayout)vi.findViewById(R.id.dict_item);
      RelativeLayout subitemRl = (RelativeLayout)vi.findViewById(R.id.dict_sub_item);
      ImageView labelImage = (ImageView)vi.findViewById(R.id.label_color_);


      // Highlighted rows get the primary-colour background with white text in all three text
      // views.
      if(highlighted)
      { vi.setBackground(ContextCompat.getDrawable(context, R.color.colorPrimary));
        textSymbol.setTextColor(Color.WHITE);
        textName.setTextColor(Color.WHITE);
        textDesc.setTextColor(Color.WHITE);
      }


      // Compact mode removes the sub-item padding and limits each text to one line. API 23 and
      // later use the small text appearance; older versions use a fixed 14 dp size.
      if(compact)
      { subitemRl.setPadding(0, 0, 0, 0);

        textSymbol.setMaxLines(1);
        textName.setMaxLines(1);
        textDesc.setMaxLines(1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        { textSymbol.setTextAppearance(android.R.style.TextAppearance_Small);
          textName.setTextAppearance(android.R.style.TextAppearance_Small);
          textDesc.setTextAppearance(android.R.style.TextAppearance_Small);
        } else
        { textSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
          textName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
          textDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
      }


      DictionaryLoader.DictionaryKind atype = visibleItems.get(position).getType();
      int  id = visibleItems.get(position).getId();

      textId.setText(Integer.toString(id));
      String name = "" ;
      String doc2 = "" ;


      name = visibleItems.get(position).getName();
      doc2 = visibleItems.get(position).getDocNumber();

      // Status rows colour the name text by id: ids 0 to 5 each map to their own colour, and any
      // other id keeps col_status0.
      if(atype == DictionaryLoader.DictionaryKind.status_)
      { labelImage.setVisibility(View.GONE);
        int color1 =  R.color.col_status0;
        switch(id)
        { case (0): color1 = R.color.col_status0t; break;
          case (1): color1 = R.color.col_status1; break;
          case (2): color1 = R.color.col_status2; break;
          case (3): color1 = R.color.col_status3; break;
          case (4): color1 = R.color.col_status4; break;
          case (5): color1 = R.color.col_status5; break;
        }
        textName.setTextColor(ContextCompat.getColor(context, color1));

      } else if(atype == DictionaryLoader.DictionaryKind.labels_)
      { labelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.xlabel_));
        labelImage.setVisibility(View.VISIBLE);

        int color = 0;
        if(id >= 1)
        { doc2 = visibleItems.get(position).getDocNumber();
          String colorS = visibleItems.get(position).getName();
          try { color = StringUtil.instance.parseColor(colorS); } catch (Exception e) {}
        } else
        { doc2 = vi.getResources().getString(R.string.label_none);
          String colorS = "#eeeeee";
          try { color = StringUtil.instance.parseColor(colorS); } catch (Exception e) {}
        }

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // mutate keeps the tint from reaching other views that share this drawable's state.
        labelImage.getDrawable().mutate();
        labelImage.getDrawable().setColorFilter(colorFilter);
        labelImage.getDrawable().invalidateSelf();
      } else if(atype == DictionaryLoader.DictionaryKind.langs_)
      { String img = visibleItems.get(position).getCode(); // Base64 image of the flag

        try
        { byte[] imageAsBytes = Base64.decode(img, Base64.DEFAULT);
          Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes,0, imageAsBytes.length);

          labelImage.setImageBitmap(bmp);
          labelImage.setVisibility(View.VISIBLE);
          int fflagW = bmp.getWidth();
          int fflagH = bmp.getHeight();

            int correctedFlagHeight = fflagH;
            int correctedFlagWidth  = fflagW;

            // small flags are scaled to a height of 12 keeping the aspect ratio
            if(correctedFlagHeight <= 12 && fflagW >= 1 && fflagH >= 1)
            { int kk = 12;
              // Flags 12 px tall or shorter are scaled to a height of 12 with the aspect ratio
              // kept, e.g. an 8x6 bitmap becomes 16x12. Taller flags keep their own size, and both
              // values are then treated as dp.
              correctedFlagWidth  = (int)((float)kk * ((float)fflagW / (float)fflagH));
              correctedFlagHeight = kk;
            }

            // Converts the dp sizes to pixels with the display density, e.g. 16x12 dp at density 2
            // gives 32x24 px.
            int pxW = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, correctedFlagWidth,  vi.getResources().getDisplayMetrics()));
            int pxH = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, correctedFlagHeight, vi.getResources().getDisplayMetrics()));

            labelImage.getLayoutParams().width = pxW;
            labelImage.getLayoutParams().height = pxH;

        } catch(Exception e)
        { labelImage.setVisibility(View.GONE);
        }

        textDesc.setVisibility(View.GONE);

      } else
      {  labelImage.setVisibility(View.GONE);
      }



      // The row's name goes to the symbol view, its document number to the name view and its code
      // to the description view. An empty value hides its view, and whitespace is collapsed before
      // display.
      String code      = visibleItems.get(position).getCode();
      boolean selected = visibleItems.get(position).isSelected();

      if(name.length()  >= 1) {  textSymbol.setText(StringUtil.instance.collapseWhitespace(name));
                                 textSymbol.setVisibility(View.VISIBLE);
      } else {                   textSymbol.setVisibility(View.GONE);
      }

      if(doc2.length()  >= 1) { textName.setText(StringUtil.instance.collapseWhitespace(doc2));
                                textName.setVisibility(View.VISIBLE);
      } else {                  textName.setVisibility(View.GONE);
      }

      // Language rows never show the code, since it holds the image data.
      if(code.length()  >= 1 && atype != DictionaryLoader.DictionaryKind.langs_)
      { textDesc.setText(StringUtil.instance.trimOrEmpty(code));
        textDesc.setVisibility(View.VISIBLE);
      } else
      { textDesc.setVisibility(View.GONE);
      }


      // Multi-select colours the whole row background and uses the checked drawable for selected
      // rows. Single mode only swaps the sub-item background.
      if(multiSelect)
      { int col = R.color.app_bg2;
        if (selected)
            col = R.color.colorSelection;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            vi.setBackgroundColor(vi.getResources().getColor(col, null));
        else
            vi.setBackgroundColor(vi.getResources().getColor(col));

        if(!selected)
        { subitemRl.setBackground(null);
        } else
        { subitemRl.setBackground(vi.getResources().getDrawable(R.drawable.checked_));
        }

      } else
      {  if(!selected)
           subitemRl.setBackground(null);
         else
           subitemRl.setBackground(vi.getResources().getDrawable(R.drawable.selected_));
      }

      // Applied last, so showSymbol overrides the visibility chosen from the name above.
      if(showSymbol)
      { textSymbol.setVisibility(View.VISIBLE);
      } else
      {
        textSymbol.setVisibility(View.GONE);
      }
    }
    return vi;
  }

}
