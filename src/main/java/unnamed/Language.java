package unnamed;

/**
 * The langs_ row under the name its parser gives it.
 */
public class Language extends LangItem {
}
