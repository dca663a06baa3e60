/*
 * A plain data holder for a car: its public fields default to 0 and empty text, so a row that was
 * never filled has no null strings.
 */
package unnamed;

/**
 * A company car (stcars_).
 */
public class CarRow {
	static public CarRow INSTANCE;
	/**
	 * Both fields start as one shared object; either can be reassigned later.
	 */
	static public CarRow DEFAULT_INSTANCE = CarRow.INSTANCE = new CarRow();
	public int value = 0;
	public String text = "";
	public String label = "";
	// As a row of the stcars_ dictionary: c1 id, c5 car name, c6 registration number.
	public int id = 0;
	public String name = "";
	public String code = "";
}
