/*
 * Holds one dictionary list row with its kind, id, texts, status and label, plus a selected flag
 * for multi-choice lists.
 */
package unnamed;

import com.dradavex.pl.DictionaryLoader.DictionaryKind;

/**
 * Fields are public and can be reassigned directly, so the getters trim again instead of relying
 * on the constructor.
 */
public class DictRow {
    public int id;
    public String name = "";
    public String docNumber = "";
    public String code = "";
    public DictionaryKind kind;
    public int status = 0;
    public int label = 0;
    public boolean selected = false;

    /**
     * The parameters come as status and then label, but label is assigned first. Callers must pass
     * them in the order of the signature. selected always starts false.
     */
    public DictRow(DictionaryKind kind, int id, String name, String docNumber, String code, int status, int label) {
        this.id = id;
        this.kind = kind;
        // Text fields are stored trimmed through trimOrEmpty.
        this.name = StringUtil.instance.trimOrEmpty(name);
        this.docNumber = StringUtil.instance.trimOrEmpty(docNumber);
        this.code = StringUtil.instance.trimOrEmpty(code);
        this.label = label;
        this.status = status;
    }

    public int getId() {
        return this.id;
    }

    public DictionaryKind getType() {
        return this.kind;
    }

    /**
     * Returns the trimmed name, so a value assigned straight to the field with spaces around it
     * still comes back without them.
     */
    public String getName() {
        return StringUtil.instance.trimOrEmpty(this.name);
    }

    public String getDocNumber() {
        return StringUtil.instance.trimOrEmpty(this.docNumber);
    }

    public String getCode() {
        return StringUtil.instance.trimOrEmpty(this.code);
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Only changes this row's flag. Any list showing the row has to be refreshed separately to
     * show the change.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStatus() {
        return this.status;
    }

    public int getLabel() {
        return this.label;
    }
}
