package com.drarefen.epos.listeners;

import com.drarefen.epos.manager.AccountManager;

/**
 * Result of an AccountManager operation.
 */
public interface AccountListener {
    void onAccountSuccess(String userName, String password);

    void onAccountError(String userName, String password, AccountManager.AccountError error, String description,
                        String suggestedSolution);
}
