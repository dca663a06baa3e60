/*
 * Shows the regulations in a scrollable text view. onCreate sends a "regulations" request with the
 * spinner showing, and onResponse routes the "register.regulations" reply to loadRegulations(0).
 * That call reads the stored reply by requestId, decodes the Base64 UTF-8 HTML, strips some list
 * markup and renders it, with nothing cached between visits. A reply that is not JSON shows the
 * err_nnet text instead.
 */
package com.dradavex.pl;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiTask;
import unnamed.ResponseHandler;
import unnamed.BaseActivity;
import unnamed.FormatUtils;

public class a04_regulations_  extends BaseActivity implements ResponseHandler
{
   public ProgressBar progressBar;
   public TextView regulationsView;
   public int requestId = 0;

   @Override
   public void onMessage(int requestId, String... args)
   {
      AppController.defaultInstance.showServerMessage(requestId, args[0], args[1]);
   }

   @Override
   public void onResponse(int requestId, String param)
   {
      // Called for every reply, before the tag is checked.
      AppController.defaultInstance.onResponseReceived();

      if (param.equals("register.regulations")) { onRegulationsResponse(); }

   }

   public void onRegulationsResponse() {
      loadRegulations(0);
   }

   /**
    * A value of 1 or more sends the request; 0 handles the reply stored under requestId.
    */
   public void loadRegulations(int what) {
      String text = "";
      if (what >= 1)
      {
         // Get regulations
         progressBar.setVisibility(View.VISIBLE);
         ApiTask api = new ApiTask();
         requestId = api.bind(this, "register.regulations");
         String payload = "{\"action\":\"regulations\"}";
         api.execute(new String[] { "register", payload });
      }
      else
      {
         progressBar.setVisibility(View.GONE);

         JSONObject res = null;
         try
         {
            // If the reply is not valid JSON or has no regulations, the connection error is shown.
            res = new JSONObject(FormatUtils.StringUtil.trimOrEmpty(AppController.defaultInstance.getResponseAt(requestId)));
            String resBase64 = res.getString("regulations");
            // on a decoding error the raw text is shown
            text = resBase64;

            try
            {
               byte[] data = Base64.decode(resBase64, Base64.DEFAULT);
               text = new String(data, "UTF-8");
               // Only the opening list tags are rewritten: "<ul><li>A<li>B" becomes "A<br>B",
               // while closing tags are left for fromHtml.
               text = text.replace("<ul><li>", "");
               text = text.replace("<li>", "<br>");
            }
            catch (Exception ee) { }

         }
         catch (JSONException ee)
         {
            // The JSON path ends here, and the error text is still rendered below like any other
            // text.
            text = getString(R.string.err_nnet);
         }

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            regulationsView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
         else
            regulationsView.setText(Html.fromHtml(text));
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fx04_regulations_);
      regulationsView = (TextView) findViewById(R.id.txt_regulations_);
      // Lets the TextView scroll its own content.
      regulationsView.setMovementMethod(new ScrollingMovementMethod());
      progressBar = (ProgressBar) findViewById(R.id.progress_bar_);

      loadRegulations(1);
   }
}
