/*
 * Stand-in for the host content server's result list interface (the host is not here): rows of
 * named columns with a current row, numbered from 1.
 */
package COM.FutureTense.Interfaces;

public interface IList {

	boolean hasData();

	int numRows();

	boolean moveTo(int row);

	/** Moves to a row; "how" 3 counts rows from the first, as moveTo does. */
	boolean moveToRow(int how, int row);

	String getValue(String column) throws NoSuchFieldException;
}
