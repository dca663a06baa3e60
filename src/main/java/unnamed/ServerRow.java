/*
 * Plain holder for one server row; texts start empty.
 */
package unnamed;

/**
 * A server choice (server_): code is what the app.server setting stores.
 */
public class ServerRow {
    public int id;
    public String code = "";
    public String name = "";
}
