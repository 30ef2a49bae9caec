/*
 * Callbacks for AccountManager operations: each call ends in success or in an error with a
 * description and a suggested solution.
 */
package com.drarefen.epos.listeners;

import com.drarefen.epos.manager.AccountManager;

/**
 * Result of an AccountManager operation.
 */
public interface AccountListener {
    void onAccountSuccess(String methodName, String url);

    void onAccountError(String methodName, String url, AccountManager.AccountError error, String description,
                        String suggestedSolution);
}
