/*
 * Shows the list of recurring invoice definitions and loads it in two steps. requestInvoices in
 * mode 1 turns the filters into a JSON request and sends it through ApiTask. When the reply
 * arrives, onResponse calls refreshList, which re-enters requestInvoices in mode 0 to parse the
 * stored response into rows and set a new adapter. The progress bar's visibility serves as the
 * pending flag between the two steps. Filter values come from the shared
 * InvoiceDocument.sharedInstance, and tapping a row with a positive id hands that id to
 * RecordController.loadInvoice.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradavex.pl.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of recurring invoice definitions. Mode 1 sends a list request; any other mode rebuilds the
 * list from the last response stored in AppController.
 */
public class InvoiceDefinitionsFragment extends BaseFragment implements ResponseHandler
{ public InvoiceAdapter invoiceAdapter;
  /**
   * Holds the id read from the last tapped row. It is assigned before the check, so it can be -1
   * after a tap on the id -1 row.
   */
  public int selectedInvoiceId = 0;


  /**
   * Looked up on the activity in onActivityCreated. The mode 0 branch of requestInvoices sets each
   * new adapter on it.
   */
  public ListView invoicesList;
  public ProgressBar progressBar;

  /**
   * Static accessor that the row click listener uses to pass this fragment's bar on to
   * RecordController.loadInvoice.
   */
  public static ProgressBar getProgressBar(InvoiceDefinitionsFragment fragment)
  { return fragment.progressBar;
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  { super.onActivityCreated(savedInstanceState);

    // An empty string is not valid JSON, so parseInvoices returns an empty list here and the list
    // starts blank.
    invoiceAdapter = new InvoiceAdapter(getActivity(), parseInvoices(""), false);

    // The list is found through the activity, which holds this fragment's inflated layout by the
    // time onActivityCreated runs after onCreateView.
    invoicesList = (ListView)getActivity().findViewById(com.dradavex.pl.R.id.list_invoices_std_);
    invoicesList.setAdapter(invoiceAdapter);

    invoicesList.setClickable(true);
    invoicesList.setOnItemClickListener(
          new AdapterView.OnItemClickListener()
          { @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
              // The row's id is read back from its text_id view. The placeholder row carries -1,
              // so the check below ignores clicks on it.
              TextView textId = (TextView)view.findViewById(com.dradavex.pl.R.id.text_id);
              selectedInvoiceId = AppController.defaultInstance.parseTextInt(textId);
              if(selectedInvoiceId >= 1)
              { RecordController.defaultInstance.loadInvoice(selectedInvoiceId,(HostActivity)getActivity() , getProgressBar(InvoiceDefinitionsFragment.this));
              }
            }
          }
    );

    // The first load goes through mode 1, so it sends a request instead of reading a stored
    // response.
    loadInvoices(1);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  { View view = inflater.inflate(com.dradavex.pl.R.layout.fx11_03_invoices_def_, container, false);
    // Kept in a field because isLoading and both branches of requestInvoices read or change it.
    progressBar = (ProgressBar)view.findViewById(com.dradavex.pl.R.id.progress_bar_);
    // The bar's visibility is the "request pending" flag read by isLoading, so it must start
    // hidden.
    progressBar.setVisibility(View.GONE);
    return view;
  }


  /**
   * Only the "invoices.list" code set in requestInvoices leads to a refresh, which re-enters
   * requestInvoices in mode 0.
   */
  @Override
  public void onResponse(int tag, String code)
  { if(code.equals("invoices.list"))
    { refreshList();
    }
  }

  @Override
  public void onMessage(int tag, String... params)
  {
    // params must hold at least two entries, or this throws an index exception.
    AppController.defaultInstance.showServerMessage(tag, params[0], params[1]);
  }


  /**
   * Any exception, such as progressBar not yet set before onCreateView, counts as not loading.
   */
  public final boolean isLoading()
  { try
    { if(progressBar.getVisibility() == View.VISIBLE)
        return true;
    }
    catch(Exception e)
    {}
    return false;
  }


  /**
   * Missing or wrongly typed fields fall back to 0, 0.0 or "". Rows whose c1 is below 1 are
   * dropped. If no row is kept, one placeholder row with id -1 is returned. If the response is not
   * JSON, the list is empty.
   */
  public final ArrayList<InvoiceListRow> parseInvoices(String response)
  { // Прочитать JSON и распределить по полям
    ArrayList<InvoiceListRow> invoiceRows = new ArrayList<InvoiceListRow>();
    invoiceRows.clear();

    try
    { JSONObject jsonObject = new JSONObject(response);
      // A response without "rows" throws a JSONException, which the catch below turns into an
      // empty list without the id -1 row.
      JSONArray invoices = (JSONArray) jsonObject.get("rows");
      // Counts the rows that were kept, which decides whether the placeholder is added.
      int keptCount = 0;

      for(int i = 0; i < invoices.length(); i++)
      { JSONObject row = invoices.getJSONObject(i);

        // Columns c1 to c10 follow the order of the "columns" value sent in requestInvoices: id,
        // type2, title, nrdoc, mdate, c1name, c1taxid, vnetto, vbrutto, currency. Each read has
        // its own try, so one bad column leaves only that field at its default.
        int   invId = 0;     try { invId  =    row.getInt("c1");       } catch(Exception e) {}   String invType =     "" ; try { invType  = row.getString("c2"); } catch(Exception e) {}
        String invName =   ""; try { invName = row.getString("c3");   } catch(Exception e) {}   String invDocno =    ""; try { invDocno  = row.getString("c4"); } catch(Exception e) {}
        String invDate =    ""; try { invDate   = row.getString("c5"); } catch(Exception e) {}   String invCustomer =    ""; try { invCustomer = row.getString("c6"); } catch(Exception e) {}
        String invTaxId = ""; try { invTaxId= row.getString("c7"); } catch(Exception e) {}

                                  Double invNetto =   0.0; try { invNetto  =  row.getDouble("c8");  } catch(Exception e) {}   Double invGross =     0.0; try { invGross   = row.getDouble("c9"); } catch(Exception e) {}
        String invCurrency =    ""; try { invCurrency = row.getString("c10"); } catch(Exception e) {}

        // A row with id 0, for instance one whose c1 was missing, is skipped and does not count
        // towards keptCount.
        if(invId >= 1)
        { invoiceRows.add(new InvoiceListRow(invId, false, invType, invName, invDocno, invDate, invCustomer, invTaxId, "", invNetto, invGross, invCurrency, -1,null, 0));
          keptCount++;
        }
      }

      // placeholder row when the response has no valid invoices
      if(keptCount <= 0)
      { invoiceRows.add(new InvoiceListRow(-1, false, "","","","","","","", 0.0, 0.0, "", 0,  "", 0));
      }

    } catch (JSONException ex) {}


    return invoiceRows;
  }


  /**
   * Mode 0 reads none of the filter arguments, so the search text passed here has no effect. The
   * call only rebuilds the list from the stored response.
   */
  public void refreshList()
  { loadWithSearch(0, InvoiceDocument.sharedInstance.filterSearch);
  }
  /**
   * Mode 1 sends a request that keeps only the stored search text and drops every other filter.
   */
  public void loadInvoices(int mode)
  { loadWithSearch(mode, InvoiceDocument.sharedInstance.filterSearch);
  }
  /**
   * All other filters get their no-filter values: empty dates and type, -1 for status, label and
   * ptid, and 0.0 for the four amounts.
   */
  public void loadWithSearch(int mode, String text)
  { requestInvoices(mode, "", "", "", "", "", -1, -1, text, 0.0, 0.0, 0.0, 0.0, -1);
  }
  /**
   * Empty strings, negative ints and 0.0 mean "no filter" for that parameter. So a range bound of
   * exactly 0.0 cannot be requested.
   */
  public void requestInvoices(int mode, String mdatefrom, String mdateto, String sdatefrom, String sdateto, String typeString, int statusId, int labelId, String searchString, double vnettofrom, double vnetto, double vbruttofrom, double vbruttoto, int ptid)
  { if(mode == 1)
    {
      // Skips the request while one is pending, so repeated taps send nothing.
      if(isLoading())
        return;

      // Every string goes through trimOrEmpty before the length checks below decide whether its
      // fragment is added.
      String mdatefrom2 = StringUtil.instance.trimOrEmpty(mdatefrom);
      String mdateto2   = StringUtil.instance.trimOrEmpty( mdateto);

      String sdatefrom2 = StringUtil.instance.trimOrEmpty(sdatefrom);
      String sdateto2   = StringUtil.instance.trimOrEmpty( sdateto);

      String type       = StringUtil.instance.trimOrEmpty(typeString);
      String search     = StringUtil.instance.trimOrEmpty(searchString);

      // Shown before sending. It is hidden again only in the non-1 branch, when the response is
      // applied.
      progressBar.setVisibility(View.VISIBLE);

      // Stored so that later calls of refreshList, loadInvoices and applySearch start from the
      // same search text.
      InvoiceDocument.sharedInstance.filterSearch = search.trim();

      String statusidS = "";
      if(InvoiceDocument.sharedInstance.filterProductId >= 1)
      {  statusidS = Integer.toString(InvoiceDocument.sharedInstance.filterProductId);
      }
      if(InvoiceDocument.sharedInstance.filterCustomerId >= 1)
      {  statusidS = Integer.toString(InvoiceDocument.sharedInstance.filterCustomerId);
      }

      // Each fragment starts with ", " because it is appended after the "columns" entry of the
      // request object.
      String fltr = "";
      // A one-sided range is closed with a far bound. For example, only "from" gives
      // "mdate":"from|9999-12-31".
      if(mdatefrom2.length() >= 1 && mdateto2.length() >= 1)
      { fltr = fltr + ", \"mdate\":\"" + mdatefrom2 + "|" + mdateto2 + "\"";
      } else if(mdatefrom2.length() >= 1)
      { fltr = fltr + ", \"mdate\":\"" + mdatefrom2 + "|" + "9999-12-31"  + "\"";
      } else if(mdateto2.length() >= 1)
      { fltr = fltr + ", \"mdate\":\"" + "0000-00-00" + "|" + mdateto2 + "\"";
      }

      if(sdatefrom2.length() >= 1 && sdateto2.length() >= 1)
      { fltr = fltr + ", \"sdate\":\"" + sdatefrom2 + "|" + sdateto2 + "\"";
      } else if(sdatefrom2.length() >= 1)
      { fltr = fltr + ", \"sdate\":\"" + sdatefrom2 + "|" + "9999-99-99" + "\"";
      } else if(sdateto2.length() >= 1)
      { fltr = fltr + ", \"sdate\":\"" + "0000-00-00" + "|" + sdateto2 + "\"";
      }

      if(type.length() >= 1)
      { fltr = fltr + ", \"type2\":\"" + type + "\"";
      }

      // Besides the text, this fragment sets "icase" to 1. The text goes through
      // StringUtil.escapeJs before it is placed inside the quotes.
      if(search.length() >= 1)
      { fltr = fltr + ", \"icase\":1, \"search\":\"" + StringUtil.escapeJs(search) + "\"";
      }

      // 0 is a valid status or label filter. Only negative values leave it out.
      if(statusId >= 0)
      { fltr = fltr + ", \"status\":" + Integer.toString(statusId);
      }

      if(labelId >= 0)
      { fltr = fltr + ", \"label\":" + Integer.toString(labelId);
      }

      // a missing bound is replaced by a wide open limit
      if(vnettofrom != 0.0 && vnetto != 0.0)
      { fltr = fltr + ", \"vnetto\":\"" + Double.toString(vnettofrom) + "|" + Double.toString(vnetto) + "\"";
      } else if(vnettofrom != 0.0)
      { fltr = fltr + ", \"vnetto\":\"" + Double.toString(vnettofrom) + "|" + Double.toString(9.999999999999999E08) + "\"";
      } else if(vnetto != 0.0)
      { fltr = fltr + ", \"vnetto\":\"" + Double.toString(-9.999999999999999E08) + "|" + Double.toString(vnetto) + "\"";
      }


      // As with the net bounds above, one side alone is paired with a wide limit of the opposite
      // sign. For example, a net lower bound of 50.0 alone gives "vnetto":"50.0|" followed by that
      // upper limit as Double.toString writes it.
      if(vbruttofrom != 0.0 && vbruttoto != 0.0)
      { fltr = fltr + ", \"vbrutto\":\"" + Double.toString(vbruttofrom) + "|" + Double.toString(vbruttoto) + "\"";
      } else if(vbruttofrom != 0.0)
      { fltr = fltr + ", \"vbrutto\":\"" + Double.toString(vbruttofrom) + "|" + Double.toString(9.999999999999999E08) + "\"";
      } else if(vbruttoto != 0.0)
      { fltr = fltr + ", \"vbrutto\":\"" + Double.toString(-9.999999999999999E08) + "|" + Double.toString(vbruttoto) + "\"";
      }

      // Unlike status and label, ptid is added only from 1 up, so 0 also means no pay type filter.
      if(ptid >= 1)
      { fltr = fltr + ", \"ptid\":" + Integer.toString(ptid);
      }

      // The 1000-row limit applies only when no filter at all was added.
      if(fltr.length() <= 0)
      { fltr = fltr +  ", \"limit\":" + "1000";
      }

      ApiTask task = new ApiTask();
      // This tag must match the code checked in onResponse.
      task.setListener(this, "invoices.list");
      // The fixed head asks for the "list" action with "buy":0, "def":1 and ten columns. The
      // filter fragments follow, and the sort by mdate descending always closes the object. With
      // no filter the body ends in , "limit":1000, "sortby":"mdate desc"}.
      task.execute("invoices",
                    "{\"action\":\"list\", \"buy\":0, \"def\":1, \"columns\":\"id,type2,title,nrdoc,mdate,c1name,c1taxid,vnetto,vbrutto,currency\""
                      + fltr + ", \"sortby\":\"mdate desc\"}");
    } else
    { progressBar.setVisibility(View.GONE);
      // Hiding the bar just above clears the pending flag, so the next mode 1 call can send again.
      // Anything stored here that is not list JSON yields an empty list through parseInvoices.
      String response = AppController.defaultInstance.getResponse();

      // A new adapter is built on every refresh instead of updating the old one.
      invoiceAdapter = new InvoiceAdapter(getActivity(), parseInvoices(response), false);
      invoicesList.setAdapter(invoiceAdapter);
    }
  }

  /**
   * After clearFilter, the shared status, label and pay type hold -1, which requestInvoices reads
   * as no filter. The zero amounts are left out as well.
   */
  public void requestWithFilters()
  {
    InvoiceDocument filter = InvoiceDocument.sharedInstance;
    // The shared filter's fields map by position onto the parameters of requestInvoices, so their
    // order must match.
    requestInvoices(1, filter.filterIssueDateFrom, filter.filterIssueDateTo, filter.filterSaleDateFrom, filter.filterSaleDateTo, filter.filterType, filter.filterStatus, filter.filterLabel, filter.filterSearch, filter.filterNetFrom, filter.filterNetTo, filter.filterGrossFrom, filter.filterGrossTo, filter.filterPayType);
  }

  /**
   * Reloads only when some filter was set, so a reset with nothing set sends no request.
   */
  public void clearSearch()
  { if(InvoiceDocument.sharedInstance.hasFilter())
    { InvoiceDocument.sharedInstance.clearFilter();
      // clearFilter leaves filterSearch empty, so this reload sends only the 1000-row limit,
      // unless a request is still pending.
      loadInvoices(1);
    }
  }

  public void applySearch(String searchString)
  { String s = StringUtil.instance.trimOrEmpty(searchString);
        // Runs in mode 1, so the trimmed text becomes the shared filterSearch and is sent. If a
        // request is pending, nothing is stored or sent.
        loadWithSearch(1, s);
  }

}
