package com.tellenix;

import com.tellenix.glservice.entities.GlsStartupTaskEntity;
import com.tellenix.glservice.repositories.GlsStartupTaskRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.transaction.annotation.Transactional;

public class StartupTaskRunner {

	/** Map of class keys to the task classes to run. Add new tasks here. */
	private final Map<String, Class<? extends StartupTask>> taskClasses = new HashMap<>(1);

	/** Map of class names to task records; used to control which tasks to run. */
	private final Map<String, GlsStartupTaskEntity> recordsByTask;

	/** Reference to the application context. */
	private ApplicationContext appContext;

	/** Jpa repository providing access to task records in the database. */
	private GlsStartupTaskRepository taskRepository;

	private Environment env;

	private static boolean tasksEnabled;

	/** Text used in messages, error & log output. */
	private static final String[] messages;

	public static final String summaryTag;

	private static final Logger log;

	static {
		// Decodes the message table from two length-prefixed groups.
		final String[] decoded = new String[12];
		int i = 0;
		String encoded = ":\u0009c<\u001eJfH\u0008l!\u001c\u0004\u0016\u001b\u0008l \u0003QqF\u0008l!\u001cW/\u000c\u0015~3\u0015Hd\u000c\u0009\u001b\u0009n1\u0012Ae\r\u0018\u0002R\\\u001a;\u0008l \u0003QqH\u0008l!\u001cW!\u0009\u000ehr\u0013Mr\u0009\u001ea7\u0013\u001d&\u0013-0\u0012EoH\u001ab WPi\r\\~&\u0016Vu\u001d\u000c-&\u0016WjH\u001b;\u0008l \u0003QqH\u0008l!\u001cW!\u0004\u0019k&WPnH\u000ex<M\u0004\u0006\u000e\u001dd>\u0012@\r\u001b\u0008l \u0003QqE\u0008l!\u001cW\u0017\u0001\u0012~&\u0016Hm:\u0019~7\u0005R`\u001c\u0015b<:Ke\r\u0010";
		int n = ":\u0009c<\u001eJfH\u0008l!\u001c\u0004\u0016\u001b\u0008l \u0003QqF\u0008l!\u001cW/\u000c\u0015~3\u0015Hd\u000c\u0009\u001b\u0009n1\u0012Ae\r\u0018\u0002R\\\u001a;\u0008l \u0003QqH\u0008l!\u001cW!\u0009\u000ehr\u0013Mr\u0009\u001ea7\u0013\u001d&\u0013-0\u0012EoH\u001ab WPi\r\\~&\u0016Vu\u001d\u000c-&\u0016WjH\u001b;\u0008l \u0003QqH\u0008l!\u001cW!\u0004\u0019k&WPnH\u000ex<M\u0004\u0006\u000e\u001dd>\u0012@\r\u001b\u0008l \u0003QqE\u0008l!\u001cW\u0017\u0001\u0012~&\u0016Hm:\u0019~7\u0005R`\u001c\u0015b<:Ke\r\u0010".length();
		char key = '\r';
		StartupTaskRunner.setTasksEnabled(true);
		int salt = 116;
		int keyIndex = -1;
		int j = -1;
		while (true) {
			j++;
			final char[] cs = encoded.substring(j, j + key).toCharArray();
			for (int s = 0; s < cs.length; s++) {
				cs[s] = (char) (cs[s] ^ (salt ^ chr(s % 7)));
			}
			decoded[i++] = new String(cs).intern();
			j += key;
			if (j < n) {
				key = encoded.charAt(j);
				continue;
			}
			if (keyIndex == 0) {
				break;
			}
			encoded = "\u001e?\\\u001bu\u0000";
			n = "\u001e?\\\u001bu\u0000".length();
			key = 5;
			j = -1;
			salt = 86;
			keyIndex = 0;
		}
		messages = decoded;
		summaryTag = messages[8];
		log = LoggerFactory.getLogger(StartupTaskRunner.class);
	}

	public StartupTaskRunner() {
		final int mode = InstallReservationModelStartupTask.getMode();
		recordsByTask = new HashMap<>(0);
		taskClasses.put(messages[9], InstallReservationModelStartupTask.class);
		if (mode == 0) {
			return;
		}
		setTasksEnabled(isTasksSuspended());
	}

	@Autowired
	public void setAppContext(final ApplicationContext context) {
		appContext = context;
	}

	@Autowired
	public void setGlsStartupTaskRepository(final GlsStartupTaskRepository repo) {
		taskRepository = repo;
	}

	@Autowired
	public void setEnv(Environment env) {
		this.env = env;
	}

	/**
	 * Run all configured tasks on this system.
	 * @return -- The number of tasks that were run during this startup.
	 */
	@Transactional
	public int runStartupTasks() {
		final int mode = InstallReservationModelStartupTask.getMode();
		if (Boolean.parseBoolean(env.getProperty(messages[1]))) {
			log.info(messages[4]);
			return 0;
		}
		loadRecords();
		int tasksRun = 0;
		final List<GlsStartupTaskEntity> records = new ArrayList<>(taskClasses.size());
		if (taskClasses.isEmpty()) {
			return 0;
		}
		int result = -1;
		for (final Map.Entry<String, Class<? extends StartupTask>> taskEntry : taskClasses.entrySet()) {
			final String task = taskEntry.getKey();
			final StartupTask startupTask;
			final boolean shouldRun;
			try {
				startupTask = appContext.getBean(taskEntry.getValue());
				shouldRun = startupTask.shouldRun();
			} catch (final BeansException ex) {
				log.error(messages[5] + task, ex);
				continue;
			}
			if (mode != 0) {
				result = shouldRun ? 1 : 0;
				break;
			}
			if (!shouldRun) {
				continue;
			}
			final GlsStartupTaskEntity record = recordsByTask.getOrDefault(task, new GlsStartupTaskEntity());
			record.setTask(task);
			record.setRunAt(new Date());
			log.debug(messages[0] + task);
			record.setSucceeded(startupTask.execute());
			++tasksRun;
			log.info(messages[10] + task + messages[3] + (record.hasSucceeded() ? messages[2] : messages[7]));
			if (!record.hasSucceeded()) {
				startupTask.rollback();
			}
			records.add(record);
		}

		if (result < 0) {
			taskRepository.saveAllInBatch(records);
			result = tasksRun;
		}

		if (isTasksSuspended()) {
			InstallReservationModelStartupTask.setMode(mode + 1);
		}
		return result;
	}

	/**
	 * Loads existing task records, and removes matching tasks from the run list.
	 */
	private void loadRecords() {
		recordsByTask.clear();
		final List<GlsStartupTaskEntity> records = taskRepository.findAll();
		final int mode = InstallReservationModelStartupTask.getCheckMode();
		for (final GlsStartupTaskEntity record : records) {
			final String task = record.getTask();
			if (mode == 0) {
				return;
			}
			if (taskClasses.containsKey(task)) {
				if (record.hasSucceeded()) {
					taskClasses.remove(task);
					if (mode != 0) {
						continue;
					}
				}
				recordsByTask.put(task, record);
			} else {
				taskRepository.delete(record);
			}
		}
		log.debug(messages[6] + taskClasses.size() + messages[11]);
	}

	/** Provides a Map of the tasks that will be performed at startup. */
	public Map<String, Class<? extends StartupTask>> getTaskClasses() {
		return taskClasses;
	}

	public static void setTasksEnabled(boolean tasksEnabled) {
		StartupTaskRunner.tasksEnabled = tasksEnabled;
	}

	public static boolean isTasksEnabled() {
		return tasksEnabled;
	}

	public static boolean isTasksSuspended() {
		return !isTasksEnabled();
	}

	private static char chr(int index) {
		return index == 0 ? '\u001c' : index == 1 ? '\b' : index == 2 ? 'y' : index == 3 ? '&' : index == 4 ? '\u0003' : index == 5 ? 'P' : 'u';
	}
}
