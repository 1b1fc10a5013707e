/*
 * Stand-in for the company framework's start: reads the settings, opens the database and applies
 * schema.sql, registers the Scheduler, starts the services and timers named in the settings, then the
 * web context.
 */
package org.telvimex.boot;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.telvimex.httpd.HttpServerStarter;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.Servicer;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.schedule.Interval;
import org.telvimex.kernel.schedule.Scheduler;
import org.telvimex.kernel.schedule.Task;
import org.telvimex.orm.ORM;

public class Boot
{
	private static final Log log = LogFactory.getLog(Boot.class);

	public static void main(String[] args) throws Exception
	{
		start();
	}

	/**
	 * Runs the start; answers the port the web server listens on.
	 */
	public static int start() throws Exception
	{
		log.info("settings read from %s", System.getProperty("telvimex.conf", "conf/media.properties"));
		String dbUrl = Global.getString("boot", "dbUrl", "jdbc:h2:./data/media;MODE=MySQL");
		openDatabase(dbUrl);
		log.info("database %s opened", dbUrl);

		Scheduler scheduler = new Scheduler();
		Global.add(Scheduler.class, scheduler);
		log.info("scheduler registered");

		for (String name : Global.getString("boot", "services", "").split(","))
		{
			if (name.isBlank())
				continue;
			Servicer servicer = (Servicer) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
			if (!servicer.create())
				throw new IllegalStateException("service " + name + " did not start");
			Global.addService(servicer);
			log.info("service %s started", name.trim());
		}

		// Each timer is "class:group.key", the setting that holds its interval in milliseconds.
		for (String timer : Global.getString("boot", "timers", "").split(","))
		{
			if (timer.isBlank())
				continue;
			String[] parts = timer.trim().split(":");
			String[] setting = parts[1].split("\\.");
			int interval = Global.getInt(setting[0], setting[1], 3600000);
			Task task = (Task) Class.forName(parts[0]).getDeclaredConstructor().newInstance();
			scheduler.addIntervalTask(Interval.shedule(task, interval));
			log.info("timer %s scheduled every %s ms", parts[0], interval);
		}

		return HttpServerStarter.start(Global.getInt("web", "port", 8088));
	}

	/**
	 * Opens the database for the ORM and applies schema.sql from the classpath.
	 */
	public static void openDatabase(String jdbcUrl) throws Exception
	{
		ORM.init(jdbcUrl);
		try (InputStream in = Boot.class.getResourceAsStream("/schema.sql"))
		{
			ORM.runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
