/*
 * Stands in for the host platform's account registry: the environment's accounts come from the
 * system property kd.stub.accounts, as accountId:tenantId pairs separated by commas.
 */
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;

public final class AccountUtils {
	
	private AccountUtils() {}
	
	public static List<Account> getAllAccountsOfCurrentEnv() {
		List<Account> accounts = new ArrayList<>();
		for (String item : System.getProperty("kd.stub.accounts", "").split(",")) {
			String[] parts = item.trim().split(":", 2);
			if (!parts[0].isEmpty()) {
				accounts.add(new Account(parts[0], parts.length > 1 ? parts[1] : null));
			}
		}
		return accounts;
	}
}
