/*
 * Orders search hits for display. Hits on timed nodes come before all others, and timed nodes
 * follow TransactionOrder in reverse. Ties then fall back to the section flag, the start offset
 * and the node's text.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.transaction.viewers.lib.TransactionOrder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TimedModelNode;

import java.util.Comparator;

final class HitComparator implements Comparator {
	// timed nodes first, then by where, start and node name
	public final int compare(Object o1, Object o2) {
		SearchHit hit1 = (SearchHit) o1;
        SearchHit hit2 = (SearchHit) o2;

		ModelNode node1 = hit1.getNode();
		ModelNode node2 = hit2.getNode();

		if (node1 instanceof TimedModelNode) {
			TimedModelNode txn1 = (TimedModelNode) node1;

			if (!(node2 instanceof TimedModelNode)) {
				return -1;
			} else {
				TimedModelNode txn2 = (TimedModelNode) node2;

				// The results are inverted, so hits run from the node that TransactionOrder ranks
				// greatest down to the one it ranks least.
				if (TransactionOrder.compare(txn1, txn2) < 0) {
					return 1;
				} else if (TransactionOrder.compare(txn1, txn2) > 0) {
					return -1;
				}
			}
		} else {
			if (node2 instanceof TimedModelNode) {
				return 1;
			}
		}

		// The where values are the section bit flags, so a request header hit (1) sorts before a
		// response body hit (8).
		if (hit1.getWhere() < hit2.getWhere()) {
			return -1;
		}

		if (hit1.getWhere() > hit2.getWhere()) {
			return 1;
		}

		if (hit1.getStart() < hit2.getStart()) {
			return -1;
		}

		if (hit1.getStart() > hit2.getStart()) {
			return 1;
		}

		int ret;

		if ((ret = node1.toString().compareTo(node2.toString())) != 0) {
			return ret;
		}

		if (hit1.getStart() < hit2.getStart()) {
			return -1;
		}

		if (hit1.getStart() > hit2.getStart()) {
			return 1;
		}

		return 0;
	}
}
