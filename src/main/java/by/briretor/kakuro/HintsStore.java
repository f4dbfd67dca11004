/*
 * Maps hint-pack SKUs to the number of hints each grants, using a table filled once by the static
 * initializer.
 */
package by.briretor.kakuro;

import java.util.HashMap;
import java.util.Map;

public class HintsStore {

	private static final Map<String, Integer> SKU_TO_HINTS = new HashMap<String, Integer>(); 
	
	static {
		SKU_TO_HINTS.put(Consts.SKU_HINTS_1, Consts.HINTS_1_COUNT);
		SKU_TO_HINTS.put(Consts.SKU_HINTS_2, Consts.HINTS_2_COUNT);
		SKU_TO_HINTS.put(Consts.SKU_HINTS_3, Consts.HINTS_3_COUNT);
	}
	
	/**
	 * A null or unknown SKU misses the table and gets the smallest pack, 5 hints.
	 */
	public static int getHints(String sku) {
		return SKU_TO_HINTS.containsKey(sku) ? SKU_TO_HINTS.get(sku) : Consts.HINTS_1_COUNT;
	}
}
