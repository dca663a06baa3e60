package com.dradavex.pl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.Label;
import unnamed.ResponseCache;
import unnamed.DictionaryItem;
import unnamed.DictionaryEntry;
import unnamed.Language;
import unnamed.ImportEntry;
import unnamed.DictionaryRecord;
import unnamed.TaxRate;
import unnamed.MyAccount;
import unnamed.Account;
import unnamed.GtuCode;
import unnamed.CustomerGroup;
import unnamed.V7Rate;
import unnamed.DictionaryRow;
import unnamed.PayType;
import unnamed.Unit;
import unnamed.Country;
import unnamed.Region;
import unnamed.PriceType;
import unnamed.DictionaryListener;
import unnamed.AppUtils;

public class DictionaryLoader implements DictionaryListener {
    public ArrayList<TaxRate> taxRates = new ArrayList<>();
    public ArrayList<Account> accounts = new ArrayList<>();
    public ArrayList<CustomerGroup> groupCu = new ArrayList<>();
	public ArrayList<DictionaryRow> dictionaryRows = new ArrayList<>();
	public ArrayList<PayType> payTypes = new ArrayList<>();
	public ArrayList<Unit> units = new ArrayList<>();
    public ArrayList<Country> countries = new ArrayList<>();
    public ArrayList<Region> regions = new ArrayList<>();
    public ArrayList<PriceType> pTypes = new ArrayList<>();
	public ArrayList<Label> labels = new ArrayList<>();
    public ArrayList<Language> langs = new ArrayList<>();
    public ArrayList<ImportEntry> imports = new ArrayList<>();
    public ArrayList<MyAccount> myAccounts = new ArrayList<>();
    public ArrayList<GtuCode> gtuList = new ArrayList<>();
    public ArrayList<V7Rate> v7rtList = new ArrayList<>();
    public Label currentGroup;
	public Account currentAccount;
	public PayType currentCountryRow;
	public DictionaryItem currentItem;
	public DictionaryEntry currentEntry;
	public Language currentLanguage;
	public ImportEntry currentDocType;
	public DictionaryRecord currentRecord;
	public MyAccount currentMyAccount;
	public GtuCode currentGtu;
	public boolean stcarsLoaded = false;
	public boolean dirty = false;
	public boolean unitsLoaded = false;
    public int entryCount = 0;
	public int lastId = 0;

    @Override
    public void onMessage(int type, String... args) {
        AppController.instance.sendRequest(type, args[0], args[1]);
    }
	
	@Override
	public void onResponse(int type, String data) {
		DictionaryKind kind;
		if (data.equals("dict.all")) {
			kind = DictionaryKind.all_;
		} else if (data.equals("dict.doctypes")) {
			kind = DictionaryKind.doctypes_;
		} else if (data.equals("dict.c2types")) {
			kind = DictionaryKind.c2types_;
		} else if (data.equals("dict.stcars")) {
			kind = DictionaryKind.stcars_;
		} else if (data.equals("dict.taxrates")) {
			kind = DictionaryKind.taxrates_;
		} else if (data.equals("dict.accounts")) {
			kind = DictionaryKind.accounts_;
        } else if (data.equals("dict.employees")) {
            kind = DictionaryKind.employees_;
		} else if (data.equals("dict.groupcu")) {
			kind = DictionaryKind.groupcu_;
        } else if (data.equals("dict.groupgs")) {
            kind = DictionaryKind.groupgs_;
        } else if (data.equals("dict.paytypes")) {
            kind = DictionaryKind.paytypes_;
		} else if (data.equals("dict.units")) {
			kind = DictionaryKind.units_;
        } else if (data.equals("dict.units.add")) {
            saveUnit(null);
            return;
        } else if (data.equals("dict.labels")) {
            kind = DictionaryKind.labels_;
        } else if (data.equals("dict.countries") || data.equals("dict.regions") || data.equals("dict.ptypes")
                || data.equals("dict.ptax") || data.equals("dict.pvat")) {
            // no dictionary update for these
            return;
        } else if (data.equals("dict.defcurr")) {
            kind = DictionaryKind.defcurr_;
        } else if (data.equals("dict.nm") || data.equals("dict.yn")) {
            // no dictionary update for these
            return;
        } else if (data.equals("dict.pzvat")) {
            kind = DictionaryKind.pzvat_;
        } else if (data.equals("dict.customers")) {
            kind = DictionaryKind.customers_;
		} else if (data.equals("dict.products")) {
			kind = DictionaryKind.products_;
        } else if (data.equals("dict.xfpages")) {
            kind = DictionaryKind.xfpages_;
        } else if (data.equals("dict.imports")) {
            kind = DictionaryKind.imports_;
        } else if (data.equals("dict.proforma")) {
            kind = DictionaryKind.proforma_;
        } else if (data.equals("dict.series")) {
            kind = DictionaryKind.series_;
		} else if (data.equals("dict.myaccounts")) {
			kind = DictionaryKind.myaccounts_;
        } else if (data.equals("dict.reg2countries")) {
            kind = DictionaryKind.reg2countries_;
        } else if (data.equals("dict.exfields")) {
            kind = DictionaryKind.exfields_;
        } else if (data.equals("dict.gtu")) {
            kind = DictionaryKind.gtu_;
        } else if (data.equals("dict.v7rt")) {
            kind = DictionaryKind.v7rt_;
        } else {
            return;
        }
        update(0, kind);
	}

    public String getNameById(int id) {
        for (int i = 0; i < groupCu.size(); i++) {
            if (groupCu.get(i).id == id) {
                return AppUtils.DisplayUtil.trimOrEmpty(groupCu.get(i).name);
            }
        }
        return null;
    }

    public String getCodeById(int id) {
        for (int i = 0; i < groupCu.size(); i++) {
            if (groupCu.get(i).id == id) {
                return AppUtils.DisplayUtil.trimOrEmpty(groupCu.get(i).code);
            }
        }
        return null;
    }

    public double calcNetPrice(double grossPrice, int vatId)  {
        double vatRate = 0;
        for (int i = 0; i < taxRates.size(); i++) {
            if (taxRates.get(i).id == vatId) {
                vatRate = taxRates.get(i).rate;
                break;
            }
        }
        if (vatRate <= 0) {
            vatRate = 0.00;
        }
        if (vatRate >= 1) {
            vatRate = 1.00;
        }
        double priceNet = grossPrice / (1+vatRate);
        priceNet = AppUtils.DisplayUtil.roundTo(priceNet, 2);
        return priceNet;
    }

    /**
     * Returns the response body; a body whose tokens do not verify is replaced
     * by the one cached under the given key, a verified one is cached.
     */
    public final String resolveResponse(String key, String response) {
        String expectedHash = "";
        String cacheKey = AppUtils.DisplayUtil.trimOrEmpty(key);
        String body = AppUtils.DisplayUtil.trimOrEmpty(response);
        int errors = 0;
        String token = "";
        try {
            JSONObject object = new JSONObject(body);
            try {
                token = object.getString("token2ut");
            } catch (JSONException e) {
                errors = 1;
            }
            try {
                expectedHash = object.getString("token2md");
            } catch (Exception e) {
                errors++;
            }
        } catch (Exception e) {
            errors++;
        }
        if (AppUtils.hash(token).equals(expectedHash) && errors <= 0) {
            ResponseCache.instance.put(cacheKey, body.trim());
        } else {
            body = ResponseCache.instance.get(cacheKey);
        }
        return AppUtils.DisplayUtil.trimOrEmpty(body);
    }

    public final boolean loadLangs(String j) {
        JSONObject object = null;
        try {
            object = new JSONObject(j);
            JSONArray all = object.getJSONArray("rows");
            langs.clear();
            for (int i = 0; i < all.length(); i++) {
                JSONObject obj = all.getJSONObject(i);
                this.currentLanguage = new Language();
                try {
                    this.currentLanguage.id = obj.getInt("c1");
                } catch (Exception e) {
                    this.currentLanguage.id = 0;
                }
                try {
                    this.currentLanguage.code = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c2"));
                } catch (Exception e) {
                    this.currentLanguage.code = "";
                }
                try {
                    this.currentLanguage.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
                } catch (Exception e) {
                    this.currentLanguage.name = "";
                }
                try {
                    this.currentLanguage.description = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c4"));
                } catch (Exception e) {
                    this.currentLanguage.description = "";
                }
                if (this.currentLanguage.id >= 1 && this.currentLanguage.code.length() <= 2) {
                    langs.add(this.currentLanguage);
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public final boolean loadPayTypes(String j) {
        JSONObject object = null;
        try {
            object = new JSONObject(j);
            JSONArray all = object.getJSONArray("rows");
            payTypes.clear();
            for (int i = 0; i < all.length(); i++) {
                JSONObject obj = all.getJSONObject(i);
                this.currentCountryRow = new PayType();
                try {
                    this.currentCountryRow.id = obj.getInt("c1");
                } catch (Exception e) {
                    this.currentCountryRow.id = 0;
                }
                try {
                    this.currentCountryRow.status = obj.getInt("c2");
                } catch (Exception e) {
                    this.currentCountryRow.status = 0;
                }
                try {
                    this.currentCountryRow.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
                } catch (Exception e) {
                    this.currentCountryRow.name = "";
                }
                try {
                    this.currentCountryRow.days = obj.getInt("c4");
                } catch (Exception e) {
                    this.currentCountryRow.days = 0;
                }
                try {
                    this.currentCountryRow.kind = obj.getInt("c5");
                } catch (Exception e) {
                    this.currentCountryRow.kind = 0;
                }
                try {
                    this.currentCountryRow.flags = obj.getInt("c6");
                } catch (Exception e) {
                    this.currentCountryRow.flags = 0;
                }
                try {
                    this.currentCountryRow.position = obj.getInt("c7");
                } catch (Exception e) {
                    this.currentCountryRow.position = 0;
                }
                if (this.currentCountryRow.id >= 1 && this.currentCountryRow.status <= 0) {
                    payTypes.add(this.currentCountryRow);
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public final boolean loadLabels(String j) {
        JSONObject object = null;
        try {
            object = new JSONObject(j);
            JSONArray all = object.getJSONArray("rows");
            labels.clear();
            // empty entry at the top of the list
            this.currentGroup = new Label();
            this.currentGroup.id = 0;
            this.currentGroup.status = 0;
            this.currentGroup.name = "";
            this.currentGroup.code = "";
            this.currentGroup.value = 0;
            labels.add(this.currentGroup);
            for (int i = 0; i < all.length(); i++) {
                JSONObject obj = all.getJSONObject(i);
                this.currentGroup = new Label();
                try {
                    this.currentGroup.id = obj.getInt("c1");
                } catch (Exception e) {
                    this.currentGroup.id = 0;
                }
                try {
                    this.currentGroup.status = obj.getInt("c2");
                } catch (Exception e) {
                    this.currentGroup.status = 0;
                }
                try {
                    this.currentGroup.code = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
                } catch (Exception e) {
                    this.currentGroup.code = "";
                }
                try {
                    this.currentGroup.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c4"));
                } catch (Exception e) {
                    this.currentGroup.name = "";
                }
                try {
                    this.currentGroup.value = obj.getInt("c5");
                } catch (Exception e) {
                    this.currentGroup.value = 0;
                }
                if (this.currentGroup.id >= 1 && this.currentGroup.status <= 0) {
                    labels.add(this.currentGroup);
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public final boolean loadMyAccounts(String j) {
		JSONObject object = null;
		try {
			object = new JSONObject(j);
			JSONArray all = object.getJSONArray("rows");
            myAccounts.clear();
			for (int i = 0; i < all.length(); i++) {
				JSONObject obj = all.getJSONObject(i);
                this.currentMyAccount = new MyAccount();
				try {
                    this.currentMyAccount.id = obj.getInt("c1");
				} catch(Exception e) {
                    this.currentMyAccount.id = 0;
				}
				try {
                    this.currentMyAccount.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c2"));
				} catch(Exception e) {
                    this.currentMyAccount.name = "";
				}
				try {
                    this.currentMyAccount.number = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
				} catch(Exception e) {
                    this.currentMyAccount.number = "";
				}
				if (this.currentMyAccount.id >= 1 && this.currentMyAccount.name.trim().length() >= 1 && this.currentMyAccount.number.trim().length() >= 1) {
                    myAccounts.add(this.currentMyAccount);
				}
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

    public final boolean loadDocTypes(String j) {
		JSONObject object = null;
		try {
			object = new JSONObject(j);
			JSONArray all = object.getJSONArray("rows");
            imports.clear();
			for (int i = 0; i < all.length(); i++) {
				JSONObject obj = all.getJSONObject(i);
                this.currentDocType = new ImportEntry();
                this.currentDocType.status = 0;
				try {
                    this.currentDocType.id = obj.getInt("c1");
				} catch(Exception e) {
                    this.currentDocType.id = 0;
				}
				try {
                    this.currentDocType.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c2"));
				} catch(Exception e) {
                    this.currentDocType.name = "";
				}
				try {
                    this.currentDocType.code = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
				} catch(Exception e) {
                    this.currentDocType.code = "";
				}
                if (this.currentDocType.id >= 1 && this.currentDocType.status <= 0) {
                    imports.add(this.currentDocType);
				}
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

    public final boolean loadGtus(String j) {
        JSONObject object = null;
        try {
            object = new JSONObject(j);
            JSONArray all = object.getJSONArray("rows");
            gtuList.clear();
            for (int i = 0; i < all.length(); i++) {
                JSONObject obj = all.getJSONObject(i);
                this.currentGtu = new GtuCode();
                try {
                    this.currentGtu.id = obj.getInt("c1");
                } catch(Exception e) {
                    this.currentGtu.id = 0;
                }
                try {
                    this.currentGtu.status = obj.getInt("c2");
                } catch(Exception e) {
                    this.currentGtu.status = 0;
                }
                try {
                    this.currentGtu.code = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
                } catch(Exception e) {
                    this.currentGtu.code = "";
                }
                try {
                    this.currentGtu.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c4"));
                } catch(Exception e) {
                    this.currentGtu.name = "";
                }
                try {
                    this.currentGtu.description = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c5"));
                } catch(Exception e) {
                    this.currentGtu.description = "";
                }
                if (this.currentGtu.id >= 1 && this.currentGtu.status <= 0) {
                    gtuList.add(this.currentGtu);
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public int findIdByNames(String seriesNo, String payNo, String userName) {
        seriesNo = AppUtils.DisplayUtil.trimOrEmpty(seriesNo).toLowerCase();
        payNo = AppUtils.DisplayUtil.trimOrEmpty(payNo).toLowerCase();
        userName = AppUtils.DisplayUtil.trimOrEmpty(userName).toLowerCase();
        for (int i = 0; i < accounts.size(); i++) {
            String s = AppUtils.DisplayUtil.trimOrEmpty(accounts.get(i).series).toLowerCase();
            String p = AppUtils.DisplayUtil.trimOrEmpty(accounts.get(i).payNumber).toLowerCase();
            String u = AppUtils.DisplayUtil.trimOrEmpty(accounts.get(i).userName).toLowerCase();
            if ( s.equals(seriesNo) && p.equals(payNo) && u.equals(userName) ) {
                return accounts.get(i).id;
            }
        }
        return 0;
    }

}
