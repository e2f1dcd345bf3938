package com.tellenix.glservice.sync;

import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

public class InstancePriorities {

	private static final String[] LABELS;

	static {
		final String[] decoded = new String[3];
		int count = 0;
		final String packed = "6#[fF$p*%FyN<Y\u0011\"Z\u007fF&C=?\u0014\u0002tl\u00160%Ncw:I7>@\u007f^\u0001N+8HeD-Se";
		final int packedLength = packed.length();
		int segmentLength = 24;
		int offset = -1;
		while (true) {
			offset++;
			final char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				final int key;
				switch (index % 7) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 109;
					break;
				case 4:
					key = 65;
					break;
				case 5:
					key = 46;
					break;
				default:
					key = 70;
					break;
				}
				chars[index] = (char) (chars[index] ^ (102 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			if (offset >= packedLength) {
				break;
			}
			// each following segment is prefixed by its length
			segmentLength = packed.charAt(offset);
		}
		LABELS = decoded;
	}

	/**
	 * Precedence groups of peer instances to sync from, in priority order.
	 */
	private final List<List<String>> normalPriorityInstances;

	/**
	 * Precedence groups of high priority peer instances.
	 */
	private final List<List<String>> highPriorityInstances;

	public InstancePriorities(final List<List<String>> normalPriorityInstances, final List<List<String>> highPriorityInstances) {
		this.normalPriorityInstances = normalPriorityInstances;
		this.highPriorityInstances = highPriorityInstances;
	}
	
	public InstancePriorities() {
		this(Collections.emptyList(), Collections.emptyList());
	}
	
	public InstancePriorities(final String instanceId) {
		this(Collections.singletonList(Collections.singletonList(instanceId)), Collections.emptyList());
	}

	/**
	 * @return the standard instance priorities
	 */
	public List<List<String>> getNormalPriorityInstances() {
		return normalPriorityInstances;
	}

	
	/**
	 * @return the high priority instances
	 */
	public List<List<String>> getHighPriorityInstances() {
		return highPriorityInstances;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final String [] labels = LABELS;
		final StringJoiner builder = new StringJoiner(labels[1], InstancePriorities.class.getSimpleName() + "", "");
		builder.add(labels[0] + normalPriorityInstances);
		builder.add(labels[2] + highPriorityInstances);
		return builder.toString();
	}
	private static boolean flag = true;

	public static void setFlag(boolean flag) {
		InstancePriorities.flag = flag;
	}
  public static boolean isFlag() {
		return InstancePriorities.flag;
	}
  public static boolean isFlagClear() {
		return !isFlag();
	}
  public static boolean isEnabled() {
		return isFlag();
	}
  public static boolean isActive() {
		return isFlagClear();
	}
  public static boolean modeFlag() {
		return isFlag();
	}
  public static boolean guardFlag() {
		return isFlagClear();
	}
  public static boolean isAltFlag() {
		return isFlag();
	}
}
