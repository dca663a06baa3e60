/*
 * Runs the registration screen. The user enters an email, two passwords and, for the "invo" brand,
 * a country that can only be picked from a dictionary dialog. Methods taking an int `what` work in
 * two phases: a value of 1 or more sends an ApiTask request bound to a tag, and 0 handles the
 * reply once onResponse routes that tag back. A successful register reply swaps the form for a
 * confirmation panel, opens a registration page and logs the account. The clause text is requested
 * at creation and cached in AccountState, so the cached copy is shown before the reply arrives.
 */
package com.dradavex.pl;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.dradavex.pl.DictionaryLoader.DictionaryKind;

import unnamed.AccountState;
import unnamed.ApiTask;
import unnamed.FormatUtils;
import unnamed.ResponseHandler;
import unnamed.BaseActivity;

/**
 * Gets server replies through the ResponseHandler callbacks, which pick the handler by the tag
 * string given to ApiTask.bind.
 */
public class a03_register_ extends BaseActivity implements ResponseHandler
{

   public ProgressBar progressBar;
   public RelativeLayout part1Layout;
   public RelativeLayout part2Layout;
   public EditText loginField;
   public EditText pass1Field;
   public EditText pass2Field;
   public EditText countryField;
   public TextView clauseText;
   public Button acceptButton;
   public TextView acceptRegulationsLink;
   public TextView infoText1;
   public TextView infoText2;
   public TextView infoText3;

   public int gusRequestId = 0;
   /**
    * Overwritten on every send, so register(0) always reads the reply of the most recent request.
    */
   public int requestId = 0;    // Id otrzymany z ApiTask
   public String lastEmail = "";
   public String lastPassword = "";
   /**
    * fRegister_ branches on this flag; it starts true and fEdit_ sets it true again.
    */
   public boolean editMode = true;    // Tryb edit = true
   /**
    * loadClause(0) uses this id to fetch the clause reply from AppController.
    */
   public int clauseLoadRequestId = 0;    // id zapytania ApiTask

   /**
    * The anonymous listeners in onCreate reach the country field through this static accessor,
    * passing the outer instance.
    */
   public static EditText getCountryField(a03_register_ activity) {
      return activity.countryField;
   }

   public void requestRegulations()
   {
      startActivity(new Intent(this, a04_regulations_.class));
   }

   @Override
   public void onMessage(int requestId, String... args)
   {
      // Reads args[0] and args[1], so every call must pass at least two strings.
      AppController.defaultInstance.showServerMessage(requestId, args[0], args[1]);
   }

   @Override
   public void onResponse(int requestId, String param)
   {
      // The requestId argument is ignored; each handler looks up its reply by the id it stored
      // when sending. Tags that match no branch do nothing.
      if (param.equals("register.register")) { onRegisterResponse(); }

      else if (param.equals("register.gus.captcha")) { handleCaptcha(); }

      else if (param.equals("register.gus.read")) { }

      else if (param.equals("register.clause")) { onClauseResponse(); }

   }

   public void handleCaptcha()
   {
      showCaptcha(0);
   }

   /**
    * The checks before the branch run when the request is sent; the reply is read whatever the
    * fields hold by then.
    */
   public void register(int what)
   {
      String email = FormatUtils.StringUtil.trimOrEmpty(loginField.getText().toString());
      String pass1 = FormatUtils.StringUtil.trimOrEmpty(pass1Field.getText().toString());
      String pass2 = FormatUtils.StringUtil.trimOrEmpty(pass2Field.getText().toString());
      String countryTxt = FormatUtils.StringUtil.trimOrEmpty(countryField.getText().toString());
      // The typed text is turned into a dictionary id and back into a name, so countryCode holds
      // the dictionary's own entry for that id rather than the raw field text.
      int countryId = DictionaryLoader.instance.findId(DictionaryKind.reg2countries_, countryTxt);

      String countryName = DictionaryLoader.instance.getNameById(DictionaryKind.reg2countries_, countryId);
      String countryCode = FormatUtils.StringUtil.trimOrEmpty(countryName);

      // The mismatch check applies only when pass1 is non-empty: pass1 "abc" with pass2 "abd"
      // shows err_reg2, but an empty pass1 with any pass2 gets past this check.
      if (what >= 1 && pass1.length() >= 1 && pass1.equals(pass2) == false)
         {
         AppController.defaultInstance.showError(this, getResources().getString(R.string.err_reg2));
         return;
         }

      // A country is required only when the brand is "invo".
      if (what >= 1 && "invo".equals(AppController.defaultInstance.brand) && countryCode.length() <= 0)
         {
         AppController.defaultInstance.showError(this, getResources().getString(R.string.err_reg3));
         return;
         }


      if (what >= 1)
      {
         // The spinner stays visible until register(0) hides it when the reply arrives.
         progressBar.setVisibility(View.VISIBLE);
         ApiTask api = new ApiTask();
         // bind returns the id used later with getResponseAt, and the tag routes the reply through
         // onResponse to onRegisterResponse.
         requestId = api.bind(this, "register.register");
         // The JSON is assembled by string concatenation, with each value passed through escapeJs
         // before it goes between quotes; both passwords are sent.
         String payload = "{\"action\":\"register\", \"email\":\"" + FormatUtils.StringUtil.escapeJs(email) +
            "\", \"pass1\":\"" + FormatUtils.StringUtil.escapeJs(pass1) + "\", \"pass2\":\"" + FormatUtils.StringUtil.escapeJs(pass2) +
            "\", \"country_code\":\"" + FormatUtils.StringUtil.escapeJs(countryCode) + "\" }";
         api.execute(new String[] { "register", payload });
      }
      else
      {
         // The spinner is hidden before parsing so that none of the error returns below leaves it
         // running.
         progressBar.setVisibility(View.GONE);
         String url = "";
         try
         {
            // An empty or non-JSON reply throws JSONException and ends in err_reg4.
            JSONObject res = new JSONObject(FormatUtils.StringUtil.trimOrEmpty(AppController.defaultInstance.getResponseAt(requestId)));

            int userId = 0;
            // A missing or unreadable "id" leaves userId at 0, which fails the check below; for
            // example, a reply holding only a "url" is treated as a failed registration.
            try { userId = res.getInt("id"); }
            catch (Exception ee) { }

            if (userId < 1)
               {
               AppController.defaultInstance.showError(this, getResources().getString(R.string.err_reg4));
               return;
               }

            // On success the form panel is hidden and the confirmation panel is shown.
            part1Layout.setVisibility(View.GONE);
            part2Layout.setVisibility(View.VISIBLE);
            String login = FormatUtils.StringUtil.trimOrEmpty(loginField.getText().toString());
            // The "{0}" placeholder in the view's current text is replaced with the login and
            // written back, so a second success finds no placeholder left to fill.
            String s = FormatUtils.StringUtil.trimOrEmpty(infoText3.getText().toString());
            s = s.replace("{0}", login);
            infoText3.setText(s);

            url = "";
            // "url" is optional; when it is absent, openRegistrationPage receives an empty string.
            try { url = res.getString("url"); }
            catch (Exception ee) { }

            AppController.defaultInstance.openRegistrationPage(this, userId, url);

            AppController.defaultInstance.logAccountRegister(userId);

         }
         catch (JSONException e)
         {
            AppController.defaultInstance.showError(this, getResources().getString(R.string.err_reg4));
         }
      }

   }

   public void onRegisterResponse()
   {
      register(0);
   }

   public void showCaptcha(int what)
   {
      return;
   }

   public void submitForm(int what)
   {
      return;
   }

   /**
    * The branch with 1 or more sends the request and the other branch parses the reply; both end
    * by rendering AccountState.instance.clauseHtml, so the send path shows whatever was cached
    * earlier.
    */
   public void loadClause(int what)
   {
      if (what >= 1)
      {
         // Get clause
         ApiTask api = new ApiTask();
         clauseLoadRequestId = api.bind(this, "register.clause");
         api.execute(new String[] { "register", "{\"action\":\"regulations\", \"what\":\"app.clause.register\"}" });
      }
      else
      {
         JSONObject res = null;
         try
         {
            // If the reply is not valid JSON, or its decoding fails, clauseHtml keeps its previous
            // value and that is what gets rendered.
            res = new JSONObject(FormatUtils.StringUtil.trimOrEmpty(AppController.defaultInstance.getResponseAt(clauseLoadRequestId)));
            try
            {
               String resBase64 = res.getString("regulations");
               // The "regulations" field holds Base64 of UTF-8 text.
               byte[] data = Base64.decode(resBase64, Base64.DEFAULT);
               String text = new String(data, "UTF-8");
               // List markup is flattened into plain lines, including the variants with a space
               // such as "</ ul>": "<li>A</li>" becomes "<br>* A<br>".
               text = text.replace("<ul>", "").replace("</ul>", "").replace("</ ul>", "");
               text = text.replace("<ol>", "").replace("</ol>", "").replace("</ ol>", "");
               text = text.replace("<li>", "<br>* ").replace("</ li>", "<br>").replace("</li>", "<br>");
               AccountState.instance.clauseHtml = FormatUtils.StringUtil.trimOrEmpty(text);
            }
            catch (Exception ee)
            {
            }
         }
         catch (JSONException ee)
         {
         }
      }

      // API 24 and later use the fromHtml overload that takes flags; older versions use the
      // single-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
         clauseText.setText(Html.fromHtml(AccountState.instance.clauseHtml, Html.FROM_HTML_MODE_LEGACY));
      else
         clauseText.setText(Html.fromHtml(AccountState.instance.clauseHtml));

   }

   public void onClauseResponse()
   {
      loadClause(0);
   }

   /**
    * Both branches show the same fields, with the country field only for the "invo" brand; they
    * differ only in the button label, register versus search.
    */
   public final void updateFormMode()
   {
      if (editMode) {
         loginField.setVisibility(View.VISIBLE);
         pass1Field.setVisibility(View.VISIBLE);
         pass2Field.setVisibility(View.VISIBLE);
         if ("invo".equals(AppController.defaultInstance.brand))
            countryField.setVisibility(View.VISIBLE);
         else
            countryField.setVisibility(View.GONE);

         acceptButton.setText(getResources().getString(R.string.fx01_register));
      }
      else
      {
         loginField.setVisibility(View.VISIBLE);
         pass1Field.setVisibility(View.VISIBLE);
         pass2Field.setVisibility(View.VISIBLE);
         if ("invo".equals(AppController.defaultInstance.brand))
            countryField.setVisibility(View.VISIBLE);
         else
            countryField.setVisibility(View.GONE);

         acceptButton.setText(getResources().getString(R.string.fx01_search));
      }
   }

   /**
    * Takes a View so that it has the signature of a click handler.
    */
   public void fCancel_(View v)
   {
      finish();
   }

   public void fEdit_(View v)
   {
      editMode = true;
      updateFormMode();
   }

   /**
    * In edit mode all validation happens inside register(1). Otherwise the checks here are
    * stricter, since an empty email or an empty pass1 also fails with err_reg1, and a valid form
    * goes to submitForm(1).
    */
   public void fRegister_(View v)
   {
      if (editMode == true)
      {
         register(1);
         return;
      }

      String email = FormatUtils.StringUtil.trimOrEmpty(loginField.getText().toString());
      String pass1 = FormatUtils.StringUtil.trimOrEmpty(pass1Field.getText().toString());
      String pass2 = FormatUtils.StringUtil.trimOrEmpty(pass2Field.getText().toString());
      String country = FormatUtils.StringUtil.trimOrEmpty(countryField.getText().toString());

      if (email.length() < 1 || pass1.length() < 1 || pass1.equals(pass2) == false)
      {
         AppController.defaultInstance.showError(this, getResources().getString(R.string.err_reg1));
         return;
      }

      if ("invo".equals(AppController.defaultInstance.brand) && country.length() <= 0)
      {
         AppController.defaultInstance.showError(this, getResources().getString(R.string.err_reg3));
         return;
      }

      submitForm(1);
   }



   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // The layout must be set before any findViewById call below.
      setContentView(R.layout.fx03_register_);

      AppController.defaultInstance.analytics.setCurrentScreen(this, "register_form", null);

      setTitleBarColor(getResources().getColor(R.color.app_title));

      progressBar = (ProgressBar) findViewById(R.id.progress_);
      // Tints the indeterminate spinner with the accent colour.
      progressBar.getIndeterminateDrawable().setColorFilter(
         getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
      progressBar.setVisibility(View.GONE);

      part1Layout = (RelativeLayout) findViewById(R.id.part1reg_);
      part2Layout = (RelativeLayout) findViewById(R.id.part2reg_);
      loginField = (EditText) findViewById(R.id.txt_login_);
      pass1Field = (EditText) findViewById(R.id.txt_pass1_);
      pass1Field.setTypeface(Typeface.DEFAULT);
      pass2Field = (EditText) findViewById(R.id.txt_pass2_);
      pass2Field.setTypeface(Typeface.DEFAULT);
      countryField = (EditText) findViewById(R.id.txt_country_);
      // Removing the key listener stops typing into the field, so its text comes only from the
      // dictionary dialog.
      countryField.setKeyListener(null);

      countryField.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            DialogInterface.OnClickListener actionOnSelected = new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  // The chosen entry is read from the shared
                  // AppController.defaultInstance.dictSelectedId, not from `which`.
                  String countryName = DictionaryLoader.instance.lookupName(DictionaryKind.reg2countries_, AppController.defaultInstance.dictSelectedId);

                  getCountryField(a03_register_.this).setText(countryName);
                  getCountryField(a03_register_.this).selectAll();
               }
            };

            getCountryField(a03_register_.this).requestFocus();

            // The current text is turned into an id so that the dialog opens with that entry
            // preselected.
            int dictId = DictionaryLoader.instance.findId(DictionaryKind.reg2countries_, getCountryField(a03_register_.this).getText().toString());

            AppController.defaultInstance.buildDictionaryDialog(a03_register_.this, DictionaryKind.reg2countries_,
               dictId, false, actionOnSelected,
               null, false,
               0, null, false,
               "");
         }
      });

      clauseText = (TextView) findViewById(R.id.txt_clause_);
      acceptButton = (Button) findViewById(R.id.btnAccept_);
      acceptRegulationsLink = (TextView) findViewById(R.id.accept_reg_);
      // Tapping the link opens the regulations screen.
      acceptRegulationsLink.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            requestRegulations();
         }
      });

      infoText1 = (TextView) findViewById(R.id.part2reg_info1_);
      infoText2 = (TextView) findViewById(R.id.part2reg_info2_);
      infoText3 = (TextView) findViewById(R.id.part2reg_info3_);

      // The screen always starts on the form panel.
      part1Layout.setVisibility(View.VISIBLE);
      part2Layout.setVisibility(View.GONE);

      // This runs after every view is assigned, because loadClause renders into clauseText
      // straight away and updateFormMode touches the form fields.
      loadClause(1);

      updateFormMode();
   }

}
