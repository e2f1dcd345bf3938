package com.tellenix;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;

public class StartupEventListener {
	private static final Logger logger;
	@Autowired
	StartupTaskRunner startUpTaskManager;
	private static boolean startupPending;
	private static String configValue;
	private static final String[] messages;

	static {
		String[] pile = new String[3];
		int count = 0;
		setConfigValue(null);
		String packed = "\u0005Z\u0008U\u0010wH\u0012\u0014SMd'\u001b\u0012\u0014RR9$\u0012\u0019\u0005N\u0008\u001bHWvwO\u000e\u0010\u0001Je6I\u0012\u0000Q\u0019e6H\r\u0006";
		int packedLength = "\u0005Z\u0008U\u0010wH\u0012\u0014SMd'\u001b\u0012\u0014RR9$\u0012\u0019\u0005N\u0008\u001bHWvwO\u000e\u0010\u0001Je6I\u0012\u0000Q\u0019e6H\r\u0006".length();
		char chunkLength = '\u0004';
		int pos = -1;
		// each chunk is prefixed by its length and xor-encoded
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
					case 0:
						key = 119;
						break;
					case 1:
						key = 27;
						break;
					case 2:
						key = 70;
						break;
					case 3:
						key = 85;
						break;
					case 4:
						key = 1;
						break;
					case 5:
						key = 25;
						break;
					default:
						key = 49;
						break;
				}
				chars[k] = (char) (chars[k] ^ (32 ^ key));
			}
			pile[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		messages = pile;
		logger = LoggerFactory.getLogger(StartupEventListener.class);
		startupPending = true;
	}
	
	@EventListener(ContextRefreshedEvent.class)
	public void contextRefreshedEvent() {
		if (startupPending) {
			startupPending = false;
			logger.debug(messages[2]);
			int count = startUpTaskManager.runStartupTasks();
			logger.info( messages[0] + count +  messages[1]);
		}

	}
	
	public static void setConfigValue(String v) {
		configValue = v;
	}
	
	public static String getConfigValue() {
		return configValue;
	}

}
