/*
 * Tests of the plugins bound in the meta database: PluginProxy.create without a provider, the
 * unsupported plugin type, AOP class names across accounts with the caller's context kept, and
 * KingScript-declared extensions.
 */
package kd.bos.extplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.extplugin.PluginProxyTest.A;
import kd.bos.extplugin.PluginProxyTest.B;
import kd.bos.extplugin.PluginProxyTest.IFoo;
import kd.bos.extplugin.internal.PluginDBProvider;
import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.mixture.ScriptImplement;

class PluginDBProviderTest {
	
	public static class Script implements ScriptImplement {
	}
	
	/**
	 * Each call opens its own connection, so the rows go to the database of the account in the
	 * thread's current RequestContext; the args bind in order to the 1-based placeholders.
	 */
	static void exec(DBRoute route, String sql, Object... args) throws SQLException {
		try (Connection con = DB.getConnection(route); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
		}
	}
	
	/**
	 * Binds one extension code to an interface with plugin rows of {class, enable, sysdisable, type},
	 * stored in the reverse of their seq order.
	 */
	static void bind(long id, String code, String iface, Object[]... rows) throws SQLException {
		// Every test passes its own id, and the entry ids are derived from it, because the
		// in-memory databases live as long as the JVM and keep earlier rows. For example, with six
		// rows and id 1, row 0 gets FEntryId 100 and FSeq 6, and the last row gets FEntryId 105
		// and FSeq 1.
		exec(DBRoute.meta, "insert into t_meta_bizextcase (fid, fnumber, finterface) values (?, ?, ?)", id, code, iface);
		for (int i = 0; i < rows.length; i++) {
			exec(DBRoute.meta, "insert into t_meta_bizextplugin (FEntryId, fid, FSeq, fpluginclass, fenable, fissysdisable, ftype) values (?, ?, ?, ?, ?, ?, ?)",
					id * 100 + i, id, rows.length - i, rows[i][0], rows[i][1], rows[i][2], rows[i][3]);
		}
	}
	
	@Test
	void createCallsTheUsableBoundPluginsInSeqOrder() throws SQLException {
		// Only A (seq 1, all flags null) and the last B (seq 2, enabled, not system-disabled) are
		// expected to be called. The disabled row, the system-disabled row, the blank class and
		// the unknown class must all drop out. callBefore then appends the default, giving A, B,
		// D.
		bind(1, "ext.db", IFoo.class.getName(),
				new Object[] {B.class.getName(), "0", false, "0"},
				new Object[] {B.class.getName(), "1", true, "0"},
				new Object[] {" ", "1", false, "0"},
				new Object[] {"no.such.Plugin", "1", false, "0"},
				new Object[] {B.class.getName(), "1", false, "0"},
				new Object[] {A.class.getName(), null, null, null});
		PluginProxy<IFoo> proxy = PluginProxy.create(PluginProxyTest.DEFAULT, IFoo.class, "ext.db");
		assertEquals(Arrays.asList("A", "B", "D"), proxy.callBefore(IFoo::name));
	}
	
	@Test
	void unsupportedPluginTypeThrows() throws SQLException {
		bind(2, "ext.type1", IFoo.class.getName(), new Object[] {A.class.getName(), "1", false, "1"});
		// A plugin row of type "1" is expected to make extraction fail rather than be skipped.
		assertThrows(UnsupportedOperationException.class, () -> PluginDBProvider.get().getPluginClasses("ext.type1", null));
	}
	
	@Test
	void aopClassNamesAreMergedAcrossAccounts() throws SQLException {
		// AccountUtils reads this property to list the accounts. Setting each account in turn as
		// the RequestContext routes the inserts to that account's own database.
		System.setProperty("kd.stub.accounts", "acc1:t1,acc2:t2");
		try {
			for (String account : new String[] {"acc1", "acc2"}) {
				RequestContext rc = RequestContext.create();
				rc.setAccountId(account);
				RequestContext.set(rc);
				exec(DBRoute.basedata, "insert into t_sys_pluginAOP values (?)", "shared.Aop");
				exec(DBRoute.basedata, "insert into t_sys_pluginAOP values (?)", account + ".Aop");
			}
			RequestContext caller = RequestContext.create();
			RequestContext.set(caller);
			// "shared.Aop" is stored in both accounts but is expected once in the merged list. The
			// sort is needed because no order across accounts is asserted.
			List<String> names = PluginDBProvider.get().getAOPClassNames();
			Collections.sort(names);
			assertEquals(Arrays.asList("acc1.Aop", "acc2.Aop", "shared.Aop"), names);
			// The provider must leave the caller's own context on the thread after visiting the
			// other accounts.
			assertSame(caller, RequestContext.get());
		} finally {
			// Clearing the context sends later queries on this thread back to the "default"
			// account.
			RequestContext.set(null);
		}
	}
	
	@Test
	void kingScriptDeclaredCreatesTheBoundScriptOrNull() throws SQLException {
		// Type "2" marks a script binding; the interface is given as a path, not a Java class
		// name.
		bind(3, "ext.script", "kd/script/IFoo", new Object[] {Script.class.getName(), "1", false, "2"});
		assertTrue(PluginProxy.createByKingScriptDeclared("ext.script", KingScriptEngine::new) instanceof Script);
		// Nothing is bound to "ext.none", so the engine supplier must never be called; this one
		// fails the test if it is.
		assertNull(PluginProxy.createByKingScriptDeclared("ext.none", () -> {
			throw new AssertionError("no engine is needed");
		}));
	}
}
