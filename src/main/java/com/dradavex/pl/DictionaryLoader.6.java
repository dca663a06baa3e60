package com.dradavex.pl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.BankAccount;
import unnamed.CellRow;
import unnamed.Currency;
import unnamed.CustomerGroup;
import unnamed.DocumentType;
import unnamed.ExtraField;
import unnamed.GoodsGroup;
import unnamed.ImportBatch;
import unnamed.ItemHolder;
import unnamed.ListEntry;
import unnamed.NameItem;
import unnamed.ResponseHandler;
import unnamed.Seller;
import unnamed.SessionState;
import unnamed.SharedState;
import unnamed.VatRate;

// Parses the dictionary data received as JSON into the lists below.
public class DictionaryLoader implements ResponseHandler {

    /**
     * These single-item fields are scratch slots that each parse overwrites row by row. Afterwards
     * they hold the last item built, even if that item was dropped. After parseCurrencies,
     * currency always holds the INR entry.
     */
    public DocumentType documentType;
    public Seller seller;
    public CustomerGroup customerGroup;
    public GoodsGroup goodsGroup;
    public ItemHolder itemHolder;
    public Currency currency;
    public CellRow cellRow;
    public ListEntry listEntry;
    public SharedState sharedState;
    public ImportBatch importBatch;
    public ExtraField extraField;
    public int currencyMode = 0;
    public ArrayList<DocumentType> documentTypes = new ArrayList<>();
    public ArrayList<VatRate> vatRates = new ArrayList<>();
    public ArrayList<BankAccount> bankAccounts = new ArrayList<>();
    public ArrayList<Seller> sellers = new ArrayList<>();
    public ArrayList<CustomerGroup> customerGroups = new ArrayList<>();
    public ArrayList<GoodsGroup> goodsGroups = new ArrayList<>();
    public ArrayList<Currency> currencies = new ArrayList<>();
    public ArrayList<NameItem> nameItems = new ArrayList<>();
    public ArrayList<ExtraField> extraFields = new ArrayList<>();
    public boolean loaded = false;
    public boolean dirty = false;
    public int fileIndex = 0;

    public final boolean parseCurrencies(String value) {
        // load currencies and mode
        JSONObject object;
        try {
            object = new JSONObject(value);
        } catch (JSONException e) {
            return false;
        }
        // Clearing only after the JSON parses means a malformed answer returns false and leaves
        // the previous currency list as it was.
        currencies.clear();

        int enabled;

        // PLN (listed unless the answer turns it off)

        currency = new Currency();
        currency.id = 1;
        currency.code = "PLN";
        // PLN is the only currency that is on by default: a missing or unreadable "pln" keeps it
        // listed, and only a value of 0 or less removes it.
        enabled = 1;

        try {
            // getInt throws when the key is missing or the value is not numeric, so the default
            // above stays. org.json also accepts numeric strings such as "1", and it truncates
            // fractions, so 0.5 reads as 0 and leaves the currency off.
            enabled = object.getInt("pln");
        } catch (Exception ignored) {
        }

        // Currencies are added in id order 1 to 22, so a currency's list position is not its id
        // once any are off. For example, with only PLN and USD on, USD sits at index 1 with id 3.
        if (enabled >= 1)
            currencies.add(currency);

        // EUR

        currency = new Currency();
        currency.id = 2;
        currency.code = "EUR";
        // Every currency after PLN starts off and is listed only when its key holds 1 or more.
        enabled = 0;

        try {
            enabled = object.getInt("eur");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // USD

        currency = new Currency();
        currency.id = 3;
        currency.code = "USD";
        enabled = 0;

        try {
            enabled = object.getInt("usd");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // CHF

        currency = new Currency();
        currency.id = 4;
        currency.code = "CHF";
        enabled = 0;

        try {
            enabled = object.getInt("chf");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // GBP

        currency = new Currency();
        currency.id = 5;
        currency.code = "GBP";
        enabled = 0;

        try {
            enabled = object.getInt("gbp");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // CZK

        currency = new Currency();
        currency.id = 6;
        currency.code = "CZK";
        enabled = 0;

        try {
            enabled = object.getInt("czk");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // DKK

        currency = new Currency();
        currency.id = 7;
        currency.code = "DKK";
        enabled = 0;

        try {
            enabled = object.getInt("dkk");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // NOK

        currency = new Currency();
        currency.id = 8;
        currency.code = "NOK";
        enabled = 0;

        try {
            enabled = object.getInt("nok");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // SEK

        currency = new Currency();
        currency.id = 9;
        currency.code = "SEK";
        enabled = 0;

        try {
            enabled = object.getInt("sek");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // HRK

        currency = new Currency();
        currency.id = 10;
        currency.code = "HRK";
        enabled = 0;

        try {
            enabled = object.getInt("hrk");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // RON

        currency = new Currency();
        currency.id = 11;
        currency.code = "RON";
        enabled = 0;

        try {
            enabled = object.getInt("ron");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // LTL

        currency = new Currency();
        currency.id = 12;
        currency.code = "LTL";
        enabled = 0;

        try {
            enabled = object.getInt("ltl");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // LVL

        currency = new Currency();
        currency.id = 13;
        currency.code = "LVL";
        enabled = 0;

        try {
            enabled = object.getInt("lvl");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // HUF

        currency = new Currency();
        currency.id = 14;
        currency.code = "HUF";
        enabled = 0;

        try {
            enabled = object.getInt("huf");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // CAD

        currency = new Currency();
        currency.id = 15;
        currency.code = "CAD";
        enabled = 0;

        try {
            enabled = object.getInt("cad");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // AUD

        currency = new Currency();
        currency.id = 16;
        currency.code = "AUD";
        enabled = 0;

        try {
            enabled = object.getInt("aud");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // NZD

        currency = new Currency();
        currency.id = 17;
        currency.code = "NZD";
        enabled = 0;

        try {
            enabled = object.getInt("nzd");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // UAH

        currency = new Currency();
        currency.id = 18;
        currency.code = "UAH";
        enabled = 0;

        try {
            enabled = object.getInt("uah");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // RUB

        currency = new Currency();
        currency.id = 19;
        currency.code = "RUB";
        enabled = 0;

        try {
            enabled = object.getInt("rub");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // JPY

        currency = new Currency();
        currency.id = 20;
        currency.code = "JPY";
        enabled = 0;

        try {
            enabled = object.getInt("jpy");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // CNY

        currency = new Currency();
        currency.id = 21;
        currency.code = "CNY";
        enabled = 0;

        try {
            enabled = object.getInt("cny");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // INR

        currency = new Currency();
        currency.id = 22;
        currency.code = "INR";
        enabled = 0;

        try {
            enabled = object.getInt("inr");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // currency mode

        try {
            currencyMode = object.getInt("currmd");
        } catch (Exception e) {
            // A missing or unreadable "currmd" resets the mode to 0 rather than keeping the
            // previous value.
            currencyMode = 0;
        }

        // This returns true even when nothing is enabled. {"pln":0} yields an empty list.
        return true;
    }

    /**
     * This is a linear scan where the first matching id wins. It returns 0 both for an unknown id
     * and for an account whose status is 0.
     */
    public int getBankAccountStatus(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return bankAccounts.get(i).status;
            }
        }
        return 0;
    }

    /**
     * Document types have no deleted flag, so the id is the only filter.
     */
    public final boolean parseDocumentTypes(String value) {
        try {
            JSONObject object = new JSONObject(value);
            // A missing "rows" array throws before the clear, so the old list survives and false
            // is returned.
            JSONArray rows = object.getJSONArray("rows");
            documentTypes.clear();
            for (int i = 0; i < rows.length(); i++) {
                // A row that is not an object throws out of the loop after the clear. The list
                // then keeps only the rows before it, and false is returned.
                JSONObject obj = rows.getJSONObject(i);
                documentType = new DocumentType();
                try {
                    documentType.id = obj.getInt("c1");
                } catch (Exception e) {
                    documentType.id = 0;
                }
                try {
                    // A missing key and a failing decode both end as an empty string. The catch
                    // takes any exception, not just JSONException.
                    documentType.name = SessionState.current.decode(obj.getString("c2"));
                } catch (Exception e) {
                    documentType.name = "";
                }
                try {
                    documentType.dig = SessionState.current.decode(obj.getString("c3"));
                } catch (Exception e) {
                    documentType.dig = "";
                }
                // A missing or non-numeric id becomes 0, so the row is dropped here.
                if (documentType.id >= 1)
                    documentTypes.add(documentType);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public int getBankAccountType(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return bankAccounts.get(i).type;
            }
        }
        return 0;
    }

    /**
     * Sellers with an id of 1 or more and a deleted value of 0 or less are kept, in the order
     * received.
     */
    public final boolean parseSellers(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            sellers.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.getJSONObject(i);
                seller = new Seller();
                try {
                    seller.id = obj.getInt("c1");
                } catch (Exception e) {
                    seller.id = 0;
                }
                try {
                    // An absent flag counts as 0, so the row stays.
                    seller.deleted = obj.getInt("c2");
                } catch (Exception e) {
                    seller.deleted = 0;
                }
                try {
                    seller.firstName = SessionState.current.decode(obj.getString("c3"));
                } catch (Exception e) {
                    seller.firstName = "";
                }
                try {
                    seller.lastName = SessionState.current.decode(obj.getString("c4"));
                } catch (Exception e) {
                    seller.lastName = "";
                }
                // only rows with an id that are not flagged are kept
                if (seller.id >= 1 && seller.deleted <= 0)
                    sellers.add(seller);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public int getBankAccountCurrencyId(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return bankAccounts.get(i).currencyId;
            }
        }
        return 0;
    }

    /**
     * Columns c3 to c5 map to v1 to v3. Each one falls back to an empty string on its own, so one
     * bad column does not drop the row.
     */
    public final boolean parseExtraFields(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            extraFields.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.getJSONObject(i);
                extraField = new ExtraField();
                try {
                    extraField.id = obj.getInt("c1");
                } catch (Exception e) {
                    extraField.id = 0;
                }
                try {
                    extraField.deleted = obj.getInt("c2");
                } catch (Exception e) {
                    extraField.deleted = 0;
                }
                try {
                    extraField.v1 = SessionState.current.decode(obj.getString("c3"));
                } catch (Exception e) {
                    extraField.v1 = "";
                }
                try {
                    extraField.v2 = SessionState.current.decode(obj.getString("c4"));
                } catch (Exception e) {
                    extraField.v2 = "";
                }
                try {
                    extraField.v3 = SessionState.current.decode(obj.getString("c5"));
                } catch (Exception e) {
                    extraField.v3 = "";
                }
                // This is the same rule as for sellers: any positive deleted value drops the
                // field, whatever its other columns hold.
                if (extraField.id >= 1 && extraField.deleted <= 0)
                    extraFields.add(extraField);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * This returns null, not an empty string, for an unknown id. The stored name stays as received
     * and is decoded on every lookup.
     */
    public String getBankAccountName(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return SessionState.current.decode(bankAccounts.get(i).name);
            }
        }
        return null;
    }

    /**
     * Group rows follow the seller layout: c1 id, c2 deleted, then code and name. Rows that fail
     * the id or deleted check are dropped.
     */
    public final boolean parseCustomerGroups(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            customerGroups.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject item = rows.getJSONObject(i);
                customerGroup = new CustomerGroup();
                try {
                    customerGroup.id = item.getInt("c1");
                } catch (Exception ex) {
                    customerGroup.id = 0;
                }
                try {
                    customerGroup.deleted = item.getInt("c2");
                } catch (Exception ex) {
                    customerGroup.deleted = 0;
                }
                try {
                    customerGroup.code = SessionState.current.decode(item.getString("c3"));
                } catch (Exception ex) {
                    customerGroup.code = "";
                }
                try {
                    customerGroup.name = SessionState.current.decode(item.getString("c4"));
                } catch (Exception ex) {
                    customerGroup.name = "";
                }
                // A group with id 0, whether from a missing or unreadable c1, never reaches the
                // list.
                if (customerGroup.id >= 1 && customerGroup.deleted <= 0)
                    customerGroups.add(customerGroup);
            }
        } catch (JSONException ex2) {
            return false;
        }
        return true;
    }

    /**
     * Like the name lookup, this returns null when no account matches and decodes the stored
     * number at call time.
     */
    public String getBankAccountNumber(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return SessionState.current.decode(bankAccounts.get(i).number);
            }
        }
        return null;
    }

    /**
     * A failure to parse or a missing "rows" keeps the previous goods groups. Only per-row field
     * errors fall back to defaults.
     */
    public final boolean parseGoodsGroups(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            goodsGroups.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.getJSONObject(i);
                goodsGroup = new GoodsGroup();
                try {
                    goodsGroup.id = obj.getInt("c1");
                } catch (Exception e) {
                    goodsGroup.id = 0;
                }
                try {
                    goodsGroup.deleted = obj.getInt("c2");
                } catch (Exception e) {
                    goodsGroup.deleted = 0;
                }
                try {
                    goodsGroup.code = SessionState.current.decode(obj.getString("c3"));
                } catch (Exception e) {
                    goodsGroup.code = "";
                }
                try {
                    goodsGroup.name = SessionState.current.decode(obj.getString("c4"));
                } catch (Exception e) {
                    goodsGroup.name = "";
                }
                if (goodsGroup.id >= 1 && goodsGroup.deleted <= 0)
                    goodsGroups.add(goodsGroup);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

}
