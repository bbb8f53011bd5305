package com.xk72.proxy;

import com.xk72.charles.model.Transaction;

/**
 * Told of each transaction a proxy server has finished, whether it succeeded or failed.
 */
public interface TransactionListener
{
	/**
	 * Called on the handler's own thread, once per transaction, failed ones included.
	 */
	void transactionComplete(Transaction transaction);
}
