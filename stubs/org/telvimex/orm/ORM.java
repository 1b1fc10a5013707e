/*
 * Stand-in for the company framework's ORM entry point: opens the (H2, MySQL mode) database,
 * hands out the table and view accessors, runs scripts and keeps thread-bound transactions.
 */
package org.telvimex.orm;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.util.ScriptReader;

public class ORM
{
	private static final ZTable TABLE = new ZTable();
	private static final ZView VIEW = new ZView();
	private static final ThreadLocal<Connection> TRANSACTION = new ThreadLocal<>();
	private static volatile JdbcConnectionPool pool;

	public static <T> T get(Class<T> cls)
	{
		if (cls == ZTable.class)
			return cls.cast(TABLE);
		if (cls == ZView.class)
			return cls.cast(VIEW);
		throw new IllegalArgumentException("no ORM accessor " + cls.getName());
	}

	/** Opens the database every later call uses (replacing one opened before). */
	public static synchronized void init(String jdbcUrl) throws ORMException
	{
		if (pool != null)
			pool.dispose();
		pool = JdbcConnectionPool.create(jdbcUrl, "", "");
		pool.setMaxConnections(32);
		try (Connection c = pool.getConnection())
		{
			c.isValid(1);
		}
		catch (SQLException e)
		{
			throw new ORMException("cannot open " + jdbcUrl, e);
		}
	}

	/** Runs a script of SQL statements, each ended by ';'. */
	public static void runScript(String sql) throws ORMException
	{
		Connection c = connection();
		try (Statement st = c.createStatement())
		{
			ScriptReader reader = new ScriptReader(new StringReader(sql));
			reader.setSkipRemarks(true);
			for (String s = reader.readStatement(); s != null; s = reader.readStatement())
			{
				if (!s.isBlank())
					st.execute(s);
			}
		}
		catch (SQLException e)
		{
			throw new ORMException("script failed: " + e.getMessage(), e);
		}
		finally
		{
			release(c);
		}
	}

	/** Opens a transaction on this thread; every ORM call on the thread uses it until commit or rollback. */
	public static void begin() throws ORMException
	{
		if (TRANSACTION.get() != null)
			throw new ORMException("a transaction is already open on this thread");
		Connection c = connection();
		try
		{
			c.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			release(c);
			throw new ORMException("cannot begin", e);
		}
		TRANSACTION.set(c);
	}

	/** Commits this thread's transaction; does nothing when none is open. */
	public static void commit() throws ORMException
	{
		end(true);
	}

	/** Rolls back this thread's transaction; does nothing when none is open. */
	public static void rollback() throws ORMException
	{
		end(false);
	}

	private static void end(boolean commit) throws ORMException
	{
		Connection c = TRANSACTION.get();
		if (c == null)
			return;
		TRANSACTION.remove();
		try
		{
			if (commit)
				c.commit();
			else
				c.rollback();
			c.setAutoCommit(true);
		}
		catch (SQLException e)
		{
			throw new ORMException(commit ? "commit failed" : "rollback failed", e);
		}
		finally
		{
			close(c);
		}
	}

	/** The thread's transaction connection, or a pooled one to give back with release. */
	static Connection connection() throws ORMException
	{
		Connection c = TRANSACTION.get();
		if (c != null)
			return c;
		if (pool == null)
			throw new ORMException("database not opened, call ORM.init first");
		try
		{
			return pool.getConnection();
		}
		catch (SQLException e)
		{
			throw new ORMException("no database connection", e);
		}
	}

	static void release(Connection c)
	{
		if (c != TRANSACTION.get())
			close(c);
	}

	private static void close(Connection c)
	{
		try
		{
			c.close();
		}
		catch (SQLException e)
		{
			// the connection is gone either way
		}
	}
}
