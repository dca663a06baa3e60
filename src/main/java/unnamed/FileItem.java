/*
 * Holds one row of the scans list: its id, its date as text, and a title that can be changed.
 */
package unnamed;

/**
 * A row of the scans list (FileListFragment, FileListAdapter): id, date (yyyy-MM-dd), stored file
 * name and title, as the files list sends them. It keeps what the row shows.
 */
public class FileItem {
    public int id;
    public String date;
    public String title;

    /**
     * Only id, date and title are kept. The date is stored as the text given, with no parsing or
     * checking.
     */
    public FileItem(int id, String date, String file, String title) {
        this.id = id;
        this.date = date;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Changes only this row's title. A list showing it needs a refresh to show the new text.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
