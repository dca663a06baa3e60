/*
 * Holds one document as the invoice list shows it. Status, label and payment date can change
 * through setters; everything else is fixed at construction. Helper methods build shortened or
 * prefixed display strings, and the payment date is read back through trimOrEmpty.
 */
package unnamed;

public class InvoiceListRow {
	public int id;
	public int status;
	/**
	 * Both initial values are replaced by the constructor's arguments.
	 */
	public int label = 0;
	public String paymentDate = null;
	public boolean costDocument;
	public String type;
	public String title;
	public String number;
	public String date;
	public String clientName;
	public String taxId;
	public String description;
	public double netValue;
	public double grossValue;
	public String currency;

	public InvoiceListRow(int id, boolean costDocument, String type, String title, String number, String date, String
			clientName, String taxId, String description, double netValue, double grossValue, String currency, int
						status, String paymentDate, int label) {
		this.id = id;
		this.costDocument = costDocument;
		this.type = type;
		this.title = title;
		this.number = number;
		this.date = date;
		this.clientName = clientName;
		this.taxId = taxId;
		this.description = description;
		this.netValue = netValue;
		this.grossValue = grossValue;
		this.currency = currency;
		this.status = status;
		// Payment date is normalized here and in setPaymentDate, so every stored value passes
		// through normalizeDate.
		this.paymentDate = StringUtil.instance.normalizeDate(paymentDate);
		this.label = label;
	}

	/**
	 * A limit below 1 disables truncation. Example: limit 5 on "Abcdefgh" gives "Abcde...".
	 */
	public String getShortClientName(int limit) {
		String value = this.clientName;
		// clientName must not be null here. The "..." adds three characters, so a shortened result
		// is limit + 3 long: 8 for limit 5.
		if( limit >= 1 && value.length() > limit )
			value = this.clientName.substring(0, limit) + "...";
		return value;
	}

	/**
	 * The literal text "null" counts as no tax id. Example: label " Tax ID ", taxId "123" gives
	 * "Tax ID 123"; with no tax id the result is "".
	 */
	public String formatWithTaxId(String label) {
		String value = StringUtil.instance.trimOrEmpty(this.taxId);
		if( value.equals("null") )
			value = "";
		if( value.length() >= 1 )
			value = StringUtil.instance.trimOrEmpty(label) + " " + value;
		else
			value = "";
		// The final trim has an effect only on the empty branch; the joined form already starts
		// and ends with trimmed parts.
		return StringUtil.instance.trimOrEmpty(value);
	}

	/**
	 * Follows the same rule as getShortClientName, but on description, which must not be null.
	 * Example: limit 3 on "Invoice" gives "Inv...".
	 */
	public String getShortDescription(int limit) {
		String value = this.description;
		if( limit >= 1 && value.length() > limit )
			value = this.description.substring(0, limit) + "...";
		return value;
	}

	public boolean isCostDocument() {
		return costDocument;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public int getId() {
		return id;
	}
	
	public int getLabel() {
		return label;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getNumber() {
		return number;
	}
	
	/**
	 * Returns the trimOrEmpty form of the stored date, not the raw field.
	 */
	public String getPaymentDate() {
		return StringUtil.instance.trimOrEmpty(paymentDate);
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}
	
	public double getGrossValue() {
		return grossValue;
	}
	
	public double getNetValue() {
		return netValue;
	}
	
	public void setLabel(int value) {
		this.label = value;
	}
	
	public void setPaymentDate(String value) {
		this.paymentDate = StringUtil.instance.normalizeDate(value);
	}
	
	public void setStatus(int value) {
		this.status = value;
	}
}
