/*
 * Keeps orders in one static synchronized map keyed by payment ID, shared by every Orders
 * instance. add inserts or replaces, update replaces only an existing entry, and fetchAll returns
 * the keys.
 */
package com.soltavio.demo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Orders {
	private static Map map = Collections.synchronizedMap(new HashMap(31));

	public Order fetch(long paymentID) {
		Long key = new Long(paymentID);
		return (Order) map.get(key);
	}

	public Object[] fetchAll() {
		return map.keySet().toArray();
	}

	public boolean add(Order order) {
		Long key = new Long(order.getPaymentID());
		map.put(key, order);
		return true;
	}

	public boolean update(Order order) {
		Long key = new Long(order.getPaymentID());
		if (map.get(key) != null) {
			map.remove(key);
			map.put(key, order);
		}
		return true;
	}

}
