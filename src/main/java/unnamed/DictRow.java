package unnamed;

import com.dradavex.pl.DictionaryLoader.DictionaryKind;

/**
 * Fields are public and can be reassigned directly, so the getters trim again instead of relying
 * on the constructor.
 */
public class DictRow {
    public int id;
    public String status = "";
    public String pdate = "";
    public String description = "";
    public DictionaryKind kind;
    public int state = 0;
    public int label = 0;
    public boolean selected = false;

    public DictRow(DictionaryKind kind, int id, String status, String pdate, String description, int state, int label) {
        this.id = id;
        this.kind = kind;
        // Text fields are stored trimmed through trimOrEmpty.
        this.status = StringUtil.instance.trimOrEmpty(status);
        this.pdate = StringUtil.instance.trimOrEmpty(pdate);
        this.description = StringUtil.instance.trimOrEmpty(description);
        this.label = label;
        this.state = state;
    }

    public int getId() {
        return this.id;
    }

    public DictionaryKind getType() {
        return this.kind;
    }

    public String getName() {
        return StringUtil.instance.trimOrEmpty(this.status);
    }

    public String getDocNumber() {
        return StringUtil.instance.trimOrEmpty(this.pdate);
    }

    public String getCode() {
        return StringUtil.instance.trimOrEmpty(this.description);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }

    public int getStatus() {
        return this.state;
    }

    public int getLabel() {
        return this.label;
    }
}
