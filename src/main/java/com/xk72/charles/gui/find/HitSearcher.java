/*
 * Walks a model subtree and collects every occurrence of the search text in the chosen sections of
 * each transaction. search resets the shared hit list and traverses from the root, with visit
 * handling each node. Transactions are searched directly and transaction references through their
 * source, but each hit keeps the visited node. searchTransaction appends to the list section by
 * section, using findMatches for the offsets.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelVisitor;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionReference;

import java.util.ArrayList;
import java.util.List;

public final class HitSearcher extends ModelVisitor {
	private final SearchOptions options;
	private final ModelNode root;
	private List hits;

	public HitSearcher(SearchOptions options, ModelNode root) {
		this.options = options;
		this.root = root;
	}

	public final List search() {
		hits = new ArrayList();
		traverse(root);
		return hits;
	}

	/**
	 * Each section is searched only when it is present and its bit is set in the where mask. Hits
	 * are appended in section order 1, 2, 4, 8.
	 */
	private void searchTransaction(Transaction txn, ModelNode node) {
		if (txn.getRequestHeader() != null) {
			if ((options.getWhere() & 1) != 0) {
				hits.addAll(findMatches(node, 1, txn.getRequestHeader().toString()));
			}
		}

		if (txn.hasRequestBody()) {
			if ((options.getWhere() & 2) != 0) {
				hits.addAll(findMatches(node, 2, txn.getDecodedRequestBodyAsString()));
			}
		}
		if (txn.getResponseHeader() != null) {
			if ((options.getWhere() & 4) != 0) {
				hits.addAll(findMatches(node, 4, txn.getResponseHeader().toString()));
			}

		}
		if (txn.hasResponseBody()) {
			if ((options.getWhere() & 8) != 0) {
				hits.addAll(findMatches(node, 8, txn.getDecodedResponseBodyAsString()));
			}

		}
	}

    private List findMatches(ModelNode node, int where, String data)
    {
        List ret = new ArrayList();

        String search = options.getText();

        // Case-insensitive matching lowercases both strings, so the offsets refer to the
        // lowercased text.
        if (!options.isCaseSensitive())
        {
            data = data.toLowerCase();
            search = search.toLowerCase();
        }

        int start = data.indexOf(search);

        while (start != -1)
        {
            if (options.isWholeWords())
            {
                // Any character at or below 32 (space and control characters) counts as a
                // boundary, but punctuation does not. For example, 'cat' in 'cat.' is skipped,
                // because '.' is 46.
                int end = start + search.length();

                // a whole word is bounded by whitespace or the ends of the text
                if (((start == 0) || (data.charAt(start - 1) <= 32))
                        && ((end >= data.length()) || (data.charAt(end) <= 32)))
                {
                    ret.add(new SearchHit(node, where, start, start + search.length()));
                }
            }
            else
            {
                ret.add(new SearchHit(node, where, start, start + search.length()));
            }

            // Moving just one past start keeps overlapping matches. For example, "aa" in "aaa"
            // gives hits at 0 and 1. Past the end, indexOf would find the empty text at the end
            // again, so the search stops there.
            start = start < data.length() ? data.indexOf(search, start+1) : -1;
        }

        return ret;
    }

    @Override
    protected final void visit(ModelNode node) {
		if (node instanceof Transaction) {
			// The node is passed twice because it is both the data source and the node the hit
			// points back to.
			searchTransaction((Transaction) node, node);
		} else if (node instanceof TransactionReference) {
			searchTransaction(((TransactionReference) node).getSource(), node);
		}
	}
}
