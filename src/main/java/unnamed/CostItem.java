package unnamed;

/**
 * A cost entry.
 */
public class CostItem {

    public int id;
    public int groupId;
    public int type;
    public String title = "";
    public String subtitle = "";
    public double amount = 0.0;
    public String category = "";
    public String note = "";
    public String code = "";
    public double minAmount = 0.0;
    public double maxAmount = 0.0;

    public double balance = 0.0;
    public double total = 0.0;

    public String source = "";
    public boolean highlighted = false;
    public boolean favorite = false;

    // --------------------------- CONSTRUCTORS ---------------------------

    public CostItem(int id, int groupId, int type, String title, String subtitle,
                    final double amount, final String category, final String code,
                    final String note, final double min, final double max, final double rest, final double total,
                    final String source,
                    final boolean highlighted, boolean favorite
                    ) {
        this.id = id;
        this.groupId = groupId;
        this.type = type;
        this.title = StringUtil.instance.trimOrEmpty(title);
        this.subtitle = StringUtil.instance.trimOrEmpty(subtitle);
        this.amount = amount;
        this.category = StringUtil.instance.trimOrEmpty(category);
        this.code = StringUtil.instance.trimOrEmpty(code);
        this.note = StringUtil.instance.trimOrEmpty(note);
        this.minAmount = min;
        this.maxAmount = max;
        this.balance = rest;
        this.total = total;
        this.source = StringUtil.instance.trimOrEmpty(source);
        this.highlighted = highlighted;
        this.favorite = favorite;
    }

    // ------------------------- GETTERS --------------------------

    public boolean isHighlighted(){
        return highlighted;
    }

    public boolean isFavorite(){
        return favorite;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * The trimOrEmpty call is repeated in these getters because the public fields can be
     * reassigned directly.
     */
    public String getSource(){
        return StringUtil.instance.trimOrEmpty(this.source);
    }

    public String getCode(){
        return StringUtil.instance.trimOrEmpty(this.code);
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public double getMaxAmount(){
        return this.maxAmount;
    }
    public double getMinAmount(){
        return this.minAmount;
    }

    public String getTitle() {
        return getTitleTruncated(0);
    }

    /**
     * A len below 1 returns the whole trimmed title. Otherwise a longer title is cut to len
     * characters plus "...": "Invoice March" with 7 gives "Invoice...".
     */
    public String getTitleTruncated(int len){
        String result = StringUtil.instance.trimOrEmpty(title);
        if (len >= 1) { // must truncate
            if (result.length() > len) { // truncate
                result = StringUtil.instance.trimOrEmpty(title.substring(0, len)) + "...";
            } else {
                result = StringUtil.instance.trimOrEmpty(title);
            }
        }

        return result;
    }

    public String getNote() {
        return StringUtil.instance.trimOrEmpty(note);
    }

    public double getTotal(){
        return total;
    }

    public double getBalance(){
        return balance;
    }

}
