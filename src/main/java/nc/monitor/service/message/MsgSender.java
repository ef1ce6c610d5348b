/*
 * Class-locked buffer of the latest 100 messages.
 */
package nc.monitor.service.message;

import java.util.LinkedList;

/**
 * 发送消息：在内存中保留最近的消息
 */
public class MsgSender {

	private static final int MAX_COUNT = 100;

	private static LinkedList<MessageEntry> entries = new LinkedList<MessageEntry>();

	public static synchronized void send(MessageEntry entry) {
		entries.add(entry);
		// Adding the 101st message drops the oldest, so at most MAX_COUNT are kept.
		if (entries.size() > MAX_COUNT)
			entries.removeFirst();
	}

	/** 保留的消息，先旧后新 */
	static synchronized MessageEntry[] getEntries() {
		return entries.toArray(new MessageEntry[0]);
	}
}
