/*
 * Pages data: getNextOrder picks the next mark, and loadData fetches the data between two marks.
 */
package com.lanveno.vservice.model;

import java.util.List;

public interface DataSource<Data, Order> {
	Order getNextOrder(Order currentOrder, int offset);
	List<Data> loadData(Order currentOrder, Order oldOrder);
}
