package unnamed;

public class SharedState3 {

    /**
     * Default instance.
     */
    public static SharedState3 defaultInstance;

    /**
     * Current instance, the same object as the default one.
     */
    public static SharedState3 current = defaultInstance = new SharedState3();

    public int count;

    public int index;

    public String label;

    /**
     * Instantiates a new shared state.
     */
    public SharedState3() {

        this.count = 0;
        this.index = 0;
        this.label = "";

    }

}
